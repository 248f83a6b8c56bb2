package com.dortano.core.print.model

/** Label size, home offset and right margin in millimetres. */
data class LabelSize(
    val width: Float,
    val height: Float,
    val homeX: Float,
    val homeY: Float,
    val rightMargin: Float,
)
