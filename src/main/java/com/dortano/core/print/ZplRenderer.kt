package com.dortano.core.print

import com.dortano.core.print.model.LabelSize
import com.dortano.core.print.model.PrintElement

/**
 * Translates abstract [PrintElement] lists into ZPL label strings.
 *
 * The renderer models the label as a single fixed-width text block using
 * ZPL field blocks (`^FB`) so word-wrap and alignment are handled natively
 * by the printer. Positioning is done via `^FO` (field origin) with
 * explicit X/Y coordinates.
 *
 * ### Alignment mapping
 * | PrintElement.Alignment | ZPL ^FB param |
 * |------------------------|---------------|
 * | Left                   | L             |
 * | Center                 | C             |
 * | Right                  | R             |
 *
 * ### Spacing convention
 * A per-element vertical offset is accumulated after each element's
 * rendered height (derived from the field-block line count and font size).
 */
internal object ZplRenderer {

    private const val MM_PER_INCH = 25.4f

    fun buildLabel(
        elements: List<PrintElement>,
        size: LabelSize,
        dpi: Int,
        copies: Int,
    ): String {
        // ZPL works in dots; convert mm to dots.
        val scale = dpi / MM_PER_INCH
        val rawWidth = size.width
        val rawHeight = size.height
        val homeX = size.homeX
        val homeY = size.homeY
        val rightMargin = size.rightMargin

        // This is the usable width between the home offset and the right margin. Every full-width
        // field block and divider uses this value, not widthDots.
        val printWidthDots = ((rawWidth - homeX - rightMargin) * scale).toInt()
        val widthDots = (rawWidth * scale).toInt()
        val heightDots = (rawHeight * scale).toInt()
        val homeDotsX = (homeX * scale).toInt()
        val homeDotsY = (homeY * scale).toInt()

        val sb = StringBuilder()

        // Start label
        sb.appendLine("^XA")
        // Set ZPL encoding to UTF-8 (^CI28)
        sb.appendLine("^CI28")
        // Print width, label length and label home
        sb.appendLine("^PW$widthDots")
        // ^LL is inserted here once the fields below are placed.
        val labelLengthAt = sb.length
        // ^LH moves the origin to the home offset, so the ^FO0,y positions below start at
        // homeX/homeY rather than at the label edge.
        sb.appendLine("^LH$homeDotsX,$homeDotsY")

        // The running vertical position in dots, measured from the label home. Each element
        // advances it by its own estimated height.
        var y = 0

        for (element in elements) {
            when (element) {
                is PrintElement.Text -> {
                    y = appendTextElement(sb, element, y, printWidthDots)
                }
                is PrintElement.Rows -> {
                    element.rows.forEachIndexed { rowIndex, row ->
                        if (rowIndex > 0) {
                            // The gap between rows is 28 dots, the same as one Spacer unit. No gap
                            // is added before the first row.
                            y += 28
                        }
                        row.forEach { text ->
                            y = appendTextElement(sb, text, y, printWidthDots)
                        }
                    }
                }
                is PrintElement.TwoColumn -> {
                    val leftSize = element.leftStyle.labelDots
                    val rightSize = element.rightStyle.labelDots
                    // Both fields share one origin and span the full print width, so L and R
                    // alignment put the texts at opposite edges of one line. The line advance
                    // follows the larger font plus 4 dots.
                    val lineSpacing = maxOf(leftSize, rightSize) + 4

                    val leftAlign = "L"
                    val rightAlign = "R"

                    // Left column
                    sb.appendLine("^FO0,$y")
                    sb.appendLine("^A0N,$leftSize,$leftSize")
                    sb.appendLine("^FB$printWidthDots,1,0,$leftAlign,0")
                    sb.appendLine("^FH^FD${escapeZpl(element.leftText)}^FS")

                    // Right column
                    sb.appendLine("^FO0,$y")
                    sb.appendLine("^A0N,$rightSize,$rightSize")
                    sb.appendLine("^FB$printWidthDots,1,0,$rightAlign,0")
                    sb.appendLine("^FH^FD${escapeZpl(element.rightText)}^FS")

                    y += lineSpacing
                }
                is PrintElement.Table -> {
                    // With no columns, the table is skipped and y does not advance.
                    if (element.columnCount == 0) continue

                    val total = element.weights.sum()
                    // Column widths are truncated, so they can sum to a few dots less than the
                    // print width. For example, weights 1,1,1 over 400 dots give 133 each, 399 in
                    // total.
                    val columnWidths = element.weights.map { (it / total * printWidthDots).toInt() }

                    // Header row
                    if (element.headers != null && element.headers.isNotEmpty()) {
                        val hSize = element.headerStyle.labelDots
                        var x = 0
                        element.headers.forEachIndexed { i, header ->
                            sb.appendLine("^FO$x,$y")
                            sb.appendLine("^A0N,$hSize,$hSize")
                            // Each header cell is one line high and wraps within its own column
                            // width.
                            sb.appendLine("^FB${columnWidths[i]},1,0,L,0")
                            sb.appendLine("^FH^FD${escapeZpl(header)}^FS")
                            x += columnWidths[i]
                        }
                        y += hSize + 4
                    }

                    // Data rows
                    val bSize = element.bodyStyle.labelDots
                    element.rows.forEach { row ->
                        var x = 0
                        row.forEachIndexed { i, text ->
                            if (i < columnWidths.size) {
                                sb.appendLine("^FO$x,$y")
                                sb.appendLine("^A0N,$bSize,$bSize")
                                sb.appendLine("^FB${columnWidths[i]},1,0,L,0")
                                sb.appendLine("^FH^FD${escapeZpl(text)}^FS")
                                x += columnWidths[i]
                            }
                        }
                        y += bSize + 4
                    }
                }
                is PrintElement.Divider -> {
                    val thickness = 2
                    when (element.style) {
                        PrintElement.DividerStyle.Solid -> {
                            // Draw a horizontal line at current y
                            sb.appendLine("^FO0,$y")
                            sb.appendLine("^GB$printWidthDots,$thickness,$thickness,B,0^FS")
                            y += thickness + 8
                        }
                        PrintElement.DividerStyle.Dashed -> {
                            // Dashed line approximation using multiple short segments
                            val dash = 12
                            val gap = 6
                            var x = 0
                            // Only whole dashes are drawn, each 12 dots plus a 6-dot gap. Over 400
                            // dots this gives 22 dashes, with the last one ending at 390.
                            while (x + dash <= printWidthDots) {
                                sb.appendLine("^FO$x,$y")
                                sb.appendLine("^GB$dash,$thickness,$thickness,B,0^FS")
                                x += dash + gap
                            }
                            y += thickness + 8
                        }
                        PrintElement.DividerStyle.Double -> {
                            // Two parallel lines
                            sb.appendLine("^FO0,$y")
                            sb.appendLine("^GB$printWidthDots,$thickness,$thickness,B,0^FS")
                            val gap = 4
                            sb.appendLine("^FO0,${y + thickness + gap}")
                            sb.appendLine("^GB$printWidthDots,$thickness,$thickness,B,0^FS")
                            // The advance covers both lines, the gap between them and 8 dots of
                            // padding, which totals 16 dots.
                            y += (thickness * 2) + gap + 8
                        }
                    }
                }
                is PrintElement.Barcode -> {
                    // The symbol is sized as 20 modules of at least 4 dots each. For example,
                    // ratio 0.5 over 400 dots gives a module of 10 and a 200-dot symbol.
                    val moduleWidth = maxOf(4, (element.ratio * printWidthDots / 20).toInt())
                    val symbolWidth = moduleWidth * 20
                    val barcodeX = when (element.alignment) {
                        PrintElement.Alignment.Left -> 0
                        PrintElement.Alignment.Center -> maxOf(0, (printWidthDots - symbolWidth) / 2)
                        PrintElement.Alignment.Right -> maxOf(0, printWidthDots - symbolWidth)
                    }
                    // ^BX = Data Matrix, normal orientation, ECC 200
                    sb.appendLine("^FO$barcodeX,$y")
                    sb.appendLine("^BXN,$moduleWidth,200")
                    sb.appendLine("^FD${element.value}^FS")
                    // The advance assumes a square symbol, as wide as it is tall.
                    y += symbolWidth + 8
                }
                is PrintElement.Wrapped -> {
                    val fractionWidth = (element.fraction * printWidthDots).toInt()
                    val clampedWidth = if (element.maxWidth != null) {
                        minOf(fractionWidth, element.maxWidth)
                    } else {
                        fractionWidth
                    }
                    val wrapped = TextWrapper.wrap(element.text, clampedWidth)
                    if (wrapped.isNotEmpty()) {
                        val blockParts = wrapped.split(",", limit = 5)
                        // Field 3 of the comma-split wrapper output is read as a width in 8-dot
                        // units. When it is missing or not a number, clampedWidth / 8 is used
                        // instead.
                        val fieldBlockWidth = blockParts.getOrNull(3)?.toIntOrNull() ?: (clampedWidth / 8)
                        val widthDots = fieldBlockWidth * 8
                        val lines = blockParts.getOrNull(1)?.toIntOrNull() ?: 0
                        // Each wrapped line advances as a line of Normal text does.
                        val lineSpacing = lines * (PrintElement.TextStyle.Normal.labelDots + 4)
                        val x = when (element.alignment) {
                            PrintElement.Alignment.Left -> 0
                            PrintElement.Alignment.Center -> maxOf(0, (printWidthDots - widthDots) / 2)
                            PrintElement.Alignment.Right -> maxOf(0, printWidthDots - widthDots)
                        }
                        sb.appendLine("^FO$x,$y")
                        sb.appendLine("$wrapped^FS")
                        // Only a non-empty wrap result emits a field and moves y.
                        y += lineSpacing + 8
                    }
                }
                is PrintElement.Spacer -> {
                    y += element.count * 28
                }
                is PrintElement.PageBreak -> { /* nothing to render */ }
                // Labels draw no images or groups.
                else -> {}
            }
        }

        // The label is as long as its size, or longer where the fields placed above run past it.
        sb.insert(labelLengthAt, "^LL${maxOf(heightDots, homeDotsY + y)}\n")

        // ^PQ is written only for more than one copy. It sets the quantity, no pause count, one
        // replicate, and Y to override pausing.
        if (copies > 1) {
            sb.appendLine("^PQ$copies,0,1,Y")
        }

        // End label
        sb.appendLine("^XZ")

        return sb.toString()
    }

    private fun appendTextElement(
        sb: StringBuilder,
        element: PrintElement.Text,
        startY: Int,
        printWidthDots: Int,
    ): Int {
        val fontSize = element.style.labelDots
        val alignStr = when (element.alignment) {
            PrintElement.Alignment.Left -> "L"
            PrintElement.Alignment.Center -> "C"
            PrintElement.Alignment.Right -> "R"
        }
        val maxLines = estimateLineCount(element.text, printWidthDots, fontSize)
        sb.appendLine("^FO0,$startY")
        sb.appendLine("^A0N,$fontSize,$fontSize")
        // The ^FB parameters are width, maximum lines, extra line spacing 0, justification and
        // hanging indent 0.
        sb.appendLine("^FB$printWidthDots,$maxLines,0,$alignStr,0")
        sb.appendLine("^FH^FD${escapeZpl(element.text)}^FS")
        // For example, a 30-dot font over 3 lines advances 3 × 34 = 102 dots.
        return startY + maxLines * (fontSize + 4)
    }

    private fun estimateLineCount(text: String, widthDots: Int, fontSizeDots: Int): Int {
        // Each character is assumed to be about as wide as the font height. For example, 400 dots
        // at font 30 gives 13 characters per line, so 40 characters need 4 lines. The result is
        // clamped to 1..10, so empty text still reserves one line.
        val charsPerLine = maxOf(1, widthDots / maxOf(1, fontSizeDots))
        val estimated = (text.length + charsPerLine - 1) / charsPerLine
        return estimated.coerceIn(1, 10)
    }

    internal fun escapeZpl(text: String): String {
        // Caret and tilde start ZPL commands, so they never reach ^FD raw. Underscore is rewritten
        // too, so every _ in the output begins a two-digit hex code, which the ^FH sent before each
        // such field makes the printer decode.
        return buildString(text.length) {
            for (c in text) {
                when (c) {
                    '^' -> append("_5e")
                    '~' -> append("_7e")
                    '_' -> append("_5f")
                    else -> append(c)
                }
            }
        }
    }
}
