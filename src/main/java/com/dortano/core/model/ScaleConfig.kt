package com.dortano.core.model

/** Where a networked scale listens and how it is read; a weight within [tolerance] counts as unchanged. */
data class ScaleConfig(
    val host: String,
    val port: Int,
    val protocol: ScaleProtocol,
    val tolerance: Double = 0.0,
)
