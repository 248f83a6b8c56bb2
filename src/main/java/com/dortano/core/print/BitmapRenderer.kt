/*
 * Turns a list of print elements into one white bitmap. It works in two passes. measureHeights
 * first lays every element out on a scratch graphics with painting off. renderBitmap then sizes
 * the image to the sum of those heights and lays each element out again with painting on, starting
 * at its running y. Both passes go through the same layout dispatch and helpers, and they set the
 * font on the shared Graphics2D as they go, so each helper reads font metrics only after setting
 * its own font.
 */
package com.dortano.core.print

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.DividerStyle
import com.dortano.core.print.model.PrintElement.TextStyle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.datamatrix.DataMatrixWriter
import com.google.zxing.datamatrix.encoder.SymbolShapeHint
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlin.math.ceil

/**
 * Draws [PrintElement]s one below the other into a white bitmap with AWT.
 *
 * Sizes follow the resolution ([scale] in dots per inch): text sizes are in points, so a document
 * keeps its proportions on a 203 dpi receipt printer and on a 300 dpi page. Measuring and drawing
 * share one layout, so measured heights match the drawn bitmaps. `afterInit` is passed as true by
 * every caller; the layout does not depend on it.
 */
object BitmapRenderer {
    /** Receipt rolls print 72 mm wide: 576 dots at 203 dpi. */
    private const val RECEIPT_WIDTH_MM = 72f

    /** A receipt-wide bitmap at [dpi]; null when there is nothing to draw (a drawer-only job). */
    fun renderBitmap(elements: List<PrintElement>, dpi: Int): ImageBitmap? =
        renderBitmap(elements, ceil(RECEIPT_WIDTH_MM / 25.4f * dpi).toInt(), dpi, afterInit = true)

    /**
     * Returns null when the heights add up to zero or less, as with a list holding only PageBreak
     * or empty groups, or when the width is not positive; BufferedImage rejects sizes of zero or
     * less.
     */
    fun renderBitmap(elements: List<PrintElement>, widthPx: Int, scale: Int, afterInit: Boolean): ImageBitmap? {
        val heights = measureHeights(elements, widthPx, scale, afterInit)
        val height = heights.sum()
        if (height <= 0 || widthPx <= 0) return null
        val image = BufferedImage(widthPx, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        try {
            setUp(g)
            // A new TYPE_INT_RGB image starts with every pixel black, so it is filled white before
            // anything is drawn.
            g.color = Color.WHITE
            g.fillRect(0, 0, widthPx, height)
            // None of the helpers sets a colour, so every mark they draw is black.
            g.color = Color.BLACK
            var y = 0
            elements.forEachIndexed { i, element ->
                layout(g, element, y, widthPx, scale, paint = true)
                // y advances by the measured heights, not by what layout returns in this pass, so
                // each element starts where the measure pass placed it.
                y += heights[i]
            }
        } finally {
            // The graphics is released even when a helper throws, for example when the barcode
            // encoder rejects a value.
            g.dispose()
        }
        return image.toComposeImageBitmap()
    }

    /** The rows of one page, [widthPx] wide at [dpi]. */
    fun renderRows(elements: List<PrintElement>, widthPx: Int, dpi: Int, afterInit: Boolean): ImageBitmap? =
        renderBitmap(elements, widthPx, dpi, afterInit)

    /** The height in pixels of each element; `heights[i]` belongs to `elements[i]`. */
    fun measureHeights(elements: List<PrintElement>, widthPx: Int, scale: Int, afterInit: Boolean): List<Int> {
        // Only font metrics are needed here, so a 1×1 image is enough.
        val g = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
        try {
            setUp(g)
            // Each element is measured from top 0, because no helper's height depends on where the
            // element starts.
            return elements.map { layout(g, it, 0, widthPx, scale, paint = false) }
        } finally {
            g.dispose()
        }
    }

    private fun setUp(g: Graphics2D) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        // Fractional metrics are turned off, so glyph advances are whole pixels and stringWidth
        // returns the same values in both passes.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF)
    }

    /** Lays [element] out from [top]; draws it when [paint] is set. Returns its height. */
    private fun layout(g: Graphics2D, element: PrintElement, top: Int, width: Int, scale: Int, paint: Boolean): Int =
        when (element) {
            is PrintElement.Text -> text(g, element, top, width, scale, paint)
            is PrintElement.TwoColumn -> twoColumn(g, element, top, width, scale, paint)
            is PrintElement.Rows -> {
                var y = top
                element.rows.forEachIndexed { index, row ->
                    if (index > 0) y += lineHeight(g, TextStyle.Normal, scale)
                    row.forEach { y += text(g, it, y, width, scale, paint) }
                }
                y - top
            }
            is PrintElement.Table -> table(g, element, top, width, scale, paint)
            is PrintElement.Divider -> divider(g, element.style, top, width, scale, paint)
            is PrintElement.Barcode -> barcode(g, element, top, width, scale, paint)
            is PrintElement.Image -> image(g, element, top, width, paint)
            is PrintElement.Wrapped -> {
                // The fraction is taken of the full width and truncated. For example, 0.5 of 576
                // gives 288; with maxWidth 200 the block is 200 wide, and centring puts it at x
                // 188.
                val fraction = (element.fraction * width).toInt()
                val blockWidth = element.maxWidth?.let { minOf(it, fraction) } ?: fraction
                val x = when (element.alignment) {
                    Alignment.Left -> 0
                    Alignment.Center -> (width - blockWidth) / 2
                    Alignment.Right -> width - blockWidth
                }
                // The lines are always left-aligned inside the block; the element's alignment only
                // places the block itself.
                lines(g, element.text, TextStyle.Normal, Alignment.Left, x, top, blockWidth, scale, paint)
            }
            is PrintElement.Spacer -> element.count * lineHeight(g, TextStyle.Normal, scale)
            // A page break adds no height and draws nothing in this bitmap.
            PrintElement.PageBreak -> 0
            is PrintElement.Group -> {
                var y = top
                // A group's children stack in order, and its height is the sum of their heights.
                element.children.forEach { y += layout(g, it, y, width, scale, paint) }
                y - top
            }
        }

    private fun text(g: Graphics2D, element: PrintElement.Text, top: Int, width: Int, scale: Int, paint: Boolean): Int {
        // The indent is an eighth of an inch, so 25 px at 203 dpi. The wrap width shrinks by the
        // same amount, so right-aligned text still ends at the right edge.
        val indent = if (element.indent) scale / 8 else 0
        return lines(g, element.text, element.style, element.alignment, indent, top, width - indent, scale, paint)
    }

    /** Wraps [text] within [width] from [x] and draws the lines aligned in that span. */
    private fun lines(
        g: Graphics2D,
        text: String,
        style: TextStyle,
        alignment: Alignment,
        x: Int,
        top: Int,
        width: Int,
        scale: Int,
        paint: Boolean,
    ): Int {
        g.font = font(style, scale)
        val fm = g.fontMetrics
        // Empty text still gives one empty line, so it takes one line height.
        val lines = wrap(text, fm, width)
        if (paint) {
            lines.forEachIndexed { i, line ->
                val w = fm.stringWidth(line)
                val lineX = when (alignment) {
                    Alignment.Left -> x
                    Alignment.Center -> x + (width - w) / 2
                    Alignment.Right -> x + width - w
                }
                // drawString places text by its baseline, so each line is drawn one font height
                // below the previous one, plus the ascent.
                g.drawString(line, lineX, top + i * fm.height + fm.ascent)
            }
        }
        return lines.size * fm.height
    }

    private fun twoColumn(g: Graphics2D, element: PrintElement.TwoColumn, top: Int, width: Int, scale: Int, paint: Boolean): Int {
        val indent = if (element.indent) scale / 8 else 0
        g.font = font(element.rightStyle, scale)
        val right = g.fontMetrics
        // The value's width is measured in its own font before the label's font is set, since both
        // fonts share g.
        val rightWidth = right.stringWidth(element.rightText)
        g.font = font(element.leftStyle, scale)
        val left = g.fontMetrics
        // The label wraps in what the value leaves free, but keeps at least a third of the line.
        val leftWidth = maxOf((width - indent) / 3, width - indent - rightWidth - left.charWidth(' '))
        val leftLines = wrap(element.leftText, left, leftWidth)
        // Both columns share the larger ascent and line height, so the label's first line and the
        // value sit on one baseline.
        val ascent = maxOf(left.ascent, right.ascent)
        val lineHeight = maxOf(left.height, right.height)
        if (paint) {
            leftLines.forEachIndexed { i, line -> g.drawString(line, indent, top + i * lineHeight + ascent) }
            g.font = font(element.rightStyle, scale)
            // The value never wraps and is drawn only on the first line, with its right edge at
            // width.
            g.drawString(element.rightText, width - rightWidth, top + ascent)
        }
        // The height counts only the label's lines.
        return leftLines.size * lineHeight
    }

    private fun table(g: Graphics2D, element: PrintElement.Table, top: Int, width: Int, scale: Int, paint: Boolean): Int {
        // A table with no columns or no weights takes no space and draws nothing, even when it has
        // rows.
        if (element.columnCount == 0 || element.weights.isEmpty()) return 0
        val total = element.weights.sum()
        // Each column gets its weight's share of the width, truncated; for example, weights 2, 1
        // and 1 on 576 px give 288, 144 and 144.
        val columnWidths = element.weights.map { (it / total * width).toInt() }
        // Leaves a gap of 1/25 inch (8 px at 203 dpi) at the right of each cell.
        val padding = scale / 25
        var y = top
        fun row(cells: List<String>, style: TextStyle) {
            var x = 0
            var rowHeight = 0
            // Cells past the last column are dropped, and a row with fewer cells leaves its
            // trailing columns blank.
            cells.take(columnWidths.size).forEachIndexed { i, cell ->
                val cellWidth = maxOf(1, columnWidths[i] - padding)
                rowHeight = maxOf(rowHeight, lines(g, cell, style, Alignment.Left, x, y, cellWidth, scale, paint))
                x += columnWidths[i]
            }
            // A row takes the height of its tallest cell, and at least one line of its style, even
            // when it has no cells.
            y += maxOf(rowHeight, lineHeight(g, style, scale))
        }
        // The header row is laid out only when headers exist and are not empty.
        element.headers?.takeIf { it.isNotEmpty() }?.let { row(it, element.headerStyle) }
        element.rows.forEach { row(it, element.bodyStyle) }
        return y - top
    }

    private fun divider(g: Graphics2D, style: DividerStyle, top: Int, width: Int, scale: Int, paint: Boolean): Int {
        // The line is 1/100 inch thick but at least 1 px: 2 px at 203 dpi and 3 px at 300 dpi.
        val thickness = maxOf(1, scale / 100)
        val padding = scale / 25
        if (paint) {
            when (style) {
                DividerStyle.Solid -> g.fillRect(0, top + padding, width, thickness)
                DividerStyle.Dashed -> {
                    // Dashes are 1/16 inch long (12 px at 203 dpi), with a gap half a dash long.
                    val dash = scale / 16
                    var x = 0
                    while (x < width) {
                        // The last dash is clipped at the right edge.
                        g.fillRect(x, top + padding, minOf(dash, width - x), thickness)
                        x += dash + dash / 2
                    }
                }
                DividerStyle.Double -> {
                    g.fillRect(0, top + padding, width, thickness)
                    // The second line starts two thicknesses below the first, which leaves a gap
                    // one thickness wide.
                    g.fillRect(0, top + padding + 2 * thickness, width, thickness)
                }
            }
        }
        // Padding above and below plus the band of lines: 18 px for Solid or Dashed and 22 px for
        // Double at 203 dpi.
        return 2 * padding + if (style == DividerStyle.Double) 3 * thickness else thickness
    }

    private fun barcode(g: Graphics2D, element: PrintElement.Barcode, top: Int, width: Int, scale: Int, paint: Boolean): Int {
        val hints = mapOf(EncodeHintType.DATA_MATRIX_SHAPE to SymbolShapeHint.FORCE_SQUARE)
        // Asking for a size of 0 returns the symbol at one cell per module, so matrix.width and
        // matrix.height count modules.
        val matrix = DataMatrixWriter().encode(element.value, BarcodeFormat.DATA_MATRIX, 0, 0, hints)
        // Modules of at least 4 dots at 203 dpi, as on labels, unless maxHeight allows fewer.
        val fit = (element.maxHeight ?: Int.MAX_VALUE) / matrix.height
        // For example, at 203 dpi and width 576 with ratio 0.3 and a 16-module symbol: max(4, 172
        // / 16 = 10) = 10. A maxHeight of 80 lowers fit to 5, so each module becomes 5 px.
        // maxHeight limits only the modules, not the padding.
        val module = maxOf(1, minOf(fit, maxOf(scale / 50, (element.ratio * width).toInt() / matrix.height)))
        val size = module * matrix.width
        val padding = scale / 25
        if (paint) {
            val left = when (element.alignment) {
                Alignment.Left -> 0
                Alignment.Center -> (width - size) / 2
                Alignment.Right -> width - size
            }
            for (my in 0 until matrix.height) {
                for (mx in 0 until matrix.width) {
                    // Each dark module is filled as a square module pixels wide.
                    if (matrix.get(mx, my)) g.fillRect(left + mx * module, top + padding + my * module, module, module)
                }
            }
        }
        return module * matrix.height + 2 * padding
    }

    private fun image(g: Graphics2D, element: PrintElement.Image, top: Int, width: Int, paint: Boolean): Int {
        // Bytes that ImageIO cannot decode give an element with zero height and nothing drawn.
        val source = ImageIO.read(ByteArrayInputStream(element.bytes)) ?: return 0
        val maxWidth = width * (1f - element.marginHorizontal)
        // The image is scaled to fit both the width left after the margin fraction and maxHeight,
        // and may be enlarged. For example, a 400×200 source at width 576 with margin 0.1 and
        // maxHeight 100 gets min(1.296, 0.5) = 0.5, so it is drawn 200×100 and centred.
        val factor = minOf(maxWidth / source.width, element.maxHeight.toFloat() / source.height)
        val w = (source.width * factor).toInt()
        val h = (source.height * factor).toInt()
        if (paint) g.drawImage(source, (width - w) / 2, top, w, h, null)
        return h
    }

    private fun lineHeight(g: Graphics2D, style: TextStyle, scale: Int): Int {
        // Sets the font on the shared graphics as a side effect; callers that draw afterwards set
        // their own font again.
        g.font = font(style, scale)
        return g.fontMetrics.height
    }

    private fun font(style: TextStyle, scale: Int): Font {
        val (points, weight) = when (style) {
            TextStyle.Normal -> 9f to Font.PLAIN
            TextStyle.Bold -> 9f to Font.BOLD
            TextStyle.Title -> 16f to Font.BOLD
            TextStyle.LargeBold -> 12f to Font.BOLD
            TextStyle.Small -> 7f to Font.PLAIN
        }
        // Converts points to pixels at the given dots per inch; 9 pt is about 25.4 px at 203 dpi
        // and 37.5 px at 300 dpi.
        return Font(Font.SANS_SERIF, weight, 1).deriveFont(points * scale / 72f)
    }

    /** Word-wraps [text] within [width]; a word wider than a line is cut. Newlines start a line. */
    private fun wrap(text: String, fm: FontMetrics, width: Int): List<String> {
        val lines = mutableListOf<String>()
        // Each newline starts a new line, so a trailing newline adds an empty last line.
        for (paragraph in text.split('\n')) {
            var line = ""
            // Splitting on single spaces turns a run of spaces into empty words, so the extra
            // spaces stay in the line.
            for (word in paragraph.split(' ')) {
                val candidate = if (line.isEmpty()) word else "$line $word"
                // The first word of a line is always taken, even when it is too wide; the loop
                // below cuts it.
                if (fm.stringWidth(candidate) <= width || line.isEmpty()) {
                    line = candidate
                } else {
                    lines += line
                    line = word
                }
                // Splits off the longest prefix that fits, but at least one character, and keeps
                // the rest as the current line, so the next word may join it. A single glyph wider
                // than the width stays on a line of its own.
                while (line.length > 1 && fm.stringWidth(line) > width) {
                    var cut = line.length - 1
                    while (cut > 1 && fm.stringWidth(line.substring(0, cut)) > width) cut--
                    lines += line.substring(0, cut)
                    line = line.substring(cut)
                }
            }
            // The last line of each paragraph is always added, even when it is empty.
            lines += line
        }
        return lines
    }
}
