package com.dortano.core.camera

/**
 * A camera found by discovery: address is its discovery id, name its hostname and streamerUrl the
 * first of its device service URLs that answered.
 */
data class IpCameraProperties(
    val address: String,
    val name: String?,
    val streamerUrl: String,
)
