/*
 * Checks how PagePaginator splits elements into pages and how RasterEncoder turns a bitmap into
 * printer bytes. Page height is given in measured line heights, so the expectations count lines
 * rather than pixels.
 */
package com.dortano.core.print

import androidx.compose.ui.graphics.toComposeImageBitmap
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.TextStyle
import java.awt.image.BufferedImage
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PaginationAndRasterTest {
    private val line = PrintElement.Text("line", TextStyle.Normal, Alignment.Left, false)
    /**
     * Measured with the same 400 and 150 arguments that pages passes to paginate, so one line
     * takes exactly lineHeight there and a page holds ten of them.
     */
    private val lineHeight = BitmapRenderer.measureHeights(listOf(line), 400, 150, true).single()

    /** Pages of [elements], each ten lines high. */
    private fun pages(vararg elements: PrintElement) =
        PagePaginator.paginate(elements.toList(), 400, 10 * lineHeight, 150)

    @Test
    fun `page breaks start pages and never leave an empty one`() {
        val b = PrintElement.PageBreak
        // Leading, doubled and trailing breaks each produce no page, so only two pages remain.
        assertEquals(listOf(listOf(line, line), listOf(line)), pages(b, line, line, b, b, line, b))
        // Twelve lines fill one page of ten and spill two onto the next.
        assertEquals(listOf(10, 2), pages(*Array(12) { line }).map { it.size })
    }

    @Test
    fun `a group that does not fit is split across pages in order`() {
        val children = List(15) { PrintElement.Text("item $it", TextStyle.Normal, Alignment.Left, false) }
        // Five lines leave room for five of the fifteen single-line children on page one. The
        // other ten fill page two exactly, which pushes the last line onto a third page.
        val result = pages(*Array(5) { line }, PrintElement.Group(children), line)

        assertEquals(3, result.size)
        assertEquals(PrintElement.Group(children.take(5)), result[0].last())
        assertEquals(listOf(PrintElement.Group(children.drop(5))), result[1])
        assertEquals(listOf(line), result[2])
    }

    @Test
    fun `an element taller than a page goes alone on its own page`() {
        val tall = PrintElement.Spacer(25)
        assertEquals(listOf(listOf(line), listOf(tall), listOf(line)), pages(line, tall, line))
    }

    @Test
    fun `raster lines carry dark pixels as set bits, leftmost first, then cut and drawer`() {
        val image = BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB)
        for (y in 0..1) for (x in 0..9) image.setRGB(x, y, 0xFFFFFF)
        image.setRGB(0, 0, 0x000000)
        image.setRGB(9, 0, 0x000000)
        // 0x404040 counts as dark and 0xC0C0C0 as light. Row 0 therefore yields data bytes 0x80
        // 0x40, from pixels 0 and 9 with the leftmost pixel in the highest bit. Row 1 yields 0x01
        // 0x00, from pixel 7.
        image.setRGB(7, 1, 0x404040)
        image.setRGB(8, 1, 0xC0C0C0)

        val bytes = RasterEncoder.encode(image.toComposeImageBitmap(), openDrawer = true)

        val expected = listOf(
            0x1B, 0x40, 0x1B, 0x2A, 0x72, 0x52, 0x1B, 0x2A, 0x72, 0x41, 0x1B, 0x2A, 0x72, 0x50, 0x30, 0x00,
            0x62, 0x02, 0x00, 0x80, 0x40,
            0x62, 0x02, 0x00, 0x01, 0x00,
            0x1B, 0x0C, 0x00, 0x1B, 0x2A, 0x72, 0x42, 0x07,
        ).map { it.toByte() }.toByteArray()
        assertArrayEquals(expected, bytes)
    }
}
