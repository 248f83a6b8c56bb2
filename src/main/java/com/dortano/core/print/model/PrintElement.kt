package com.dortano.core.print.model

/**
 * One block of a printed document. Documents build lists of these with [ElementListBuilder];
 * the renderers ([com.dortano.core.print.BitmapRenderer], [com.dortano.core.print.ZplRenderer])
 * lay them out for the printer.
 */
sealed class PrintElement {
    enum class Alignment { Left, Center, Right }

    /** Text styles; [labelDots] is the ZPL font height on labels. */
    enum class TextStyle(val labelDots: Int) {
        Normal(25),
        Bold(25),
        Title(40),
        LargeBold(30),
        Small(20),
    }

    enum class DividerStyle { Solid, Dashed, Double }

    data class Text(
        val text: String,
        val style: TextStyle,
        val alignment: Alignment,
        val indent: Boolean,
    ) : PrintElement()

    /** A label on the left and a value on the right of one line. */
    data class TwoColumn(
        val leftText: String,
        val rightText: String,
        val leftStyle: TextStyle,
        val rightStyle: TextStyle,
        val indent: Boolean,
    ) : PrintElement()

    /** Blocks of text printed one after another, one spacer between them. */
    data class Rows(val rows: List<List<Text>>) : PrintElement()

    data class Table(
        val columnCount: Int,
        val weights: List<Float>,
        val headers: List<String>?,
        val headerStyle: TextStyle,
        val bodyStyle: TextStyle,
        val rows: List<List<String>>,
    ) : PrintElement()

    data class Divider(val style: DividerStyle) : PrintElement()

    /** A Data Matrix symbol [ratio] of the print width wide, at most [maxHeight] dots high. */
    data class Barcode(
        val value: String,
        val alignment: Alignment,
        val ratio: Float,
        val maxHeight: Int?,
    ) : PrintElement()

    /** An encoded image (PNG, JPEG) [marginHorizontal] of the print width narrower than the page. */
    class Image(
        val bytes: ByteArray,
        val marginHorizontal: Float,
        val maxHeight: Int,
    ) : PrintElement()

    /** Text wrapped within [fraction] of the print width, at most [maxWidth] dots. */
    data class Wrapped(
        val text: String,
        val fraction: Float,
        val maxWidth: Int?,
        val alignment: Alignment,
    ) : PrintElement()

    data class Spacer(val count: Int) : PrintElement()

    data object PageBreak : PrintElement()

    /** Elements kept together; split between pages only when they do not fit on one. */
    data class Group(val children: List<PrintElement>) : PrintElement()
}
