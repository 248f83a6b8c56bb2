package com.dortano.core.print

import androidx.compose.ui.graphics.ImageBitmap

import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PageGeometry
import com.dortano.core.print.model.PrintElement

/**
 * Renders a sequence of [PrintElement]s into page bitmaps.
 *
 * Supports explicit page breaks via [PrintElement.PageBreak] markers
 * and automatic pagination when content exceeds the page height.
 */
object PageRenderer {
    fun renderPages(
        elements: List<PrintElement>,
        margins: Margins,
        scale: Int,
    ): List<ImageBitmap> {
        val pageWidth = PageGeometry.pixelWidth(margins, scale)
        val pageHeight = PageGeometry.pixelHeight(margins, scale)

        // The same pageWidth is used for measuring and rendering, so measured heights match the
        // drawn bitmaps.
        val pages = PagePaginator.paginate(elements, pageWidth, pageHeight, scale)

        // Pages for which renderBitmap returns null are dropped, so fewer bitmaps than pages may
        // come back.
        return pages.mapNotNull { pageElements ->
            BitmapRenderer.renderBitmap(pageElements, pageWidth, scale, true)
        }
    }
}
