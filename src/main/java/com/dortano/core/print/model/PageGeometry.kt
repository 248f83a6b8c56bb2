package com.dortano.core.print.model

import kotlin.math.roundToInt

/** Conversions between millimetres, pixels at a resolution and PDF points (1/72 inch). */
object PageGeometry {
    private const val MM_PER_INCH = 25.4f
    private const val POINTS_PER_INCH = 72f

    /** Width of the printable area in pixels at [dpi]. */
    fun pixelWidth(margins: Margins, dpi: Int): Int =
        ((margins.width - margins.left - margins.right) / MM_PER_INCH * dpi).roundToInt()

    /** Height of the printable area in pixels at [dpi]. */
    fun pixelHeight(margins: Margins, dpi: Int): Int =
        ((margins.height - margins.top - margins.bottom) / MM_PER_INCH * dpi).roundToInt()

    fun pageWidth(margins: Margins): Float = toPoints(margins.width)

    fun pageHeight(margins: Margins): Float = toPoints(margins.height)

    fun leftMargin(margins: Margins): Float = toPoints(margins.left)

    fun topMargin(margins: Margins): Float = toPoints(margins.top)

    fun toPoints(px: Int, dpi: Int): Float = px * POINTS_PER_INCH / dpi

    private fun toPoints(mm: Float): Float = mm / MM_PER_INCH * POINTS_PER_INCH
}
