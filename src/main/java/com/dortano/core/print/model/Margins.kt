package com.dortano.core.print.model

/** Paper size and margins in millimetres; the defaults are an A4 page with 10 mm margins. */
data class Margins(
    val width: Float = 210f,
    val height: Float = 297f,
    val left: Float = 10f,
    val right: Float = 10f,
    val top: Float = 10f,
    val bottom: Float = 10f,
)
