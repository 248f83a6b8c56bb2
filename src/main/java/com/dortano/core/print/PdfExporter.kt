/*
 * Exports print elements as a PDF by rendering them to page bitmaps and placing each bitmap as a
 * lossless image on its own PDF page. Rendering runs on the caller's context, and only PDF
 * assembly and saving switch to the IO dispatcher. No file is written when rendering yields no
 * pages.
 */
package com.dortano.core.print

import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PageGeometry
import com.dortano.core.print.model.PrintElement

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.files.Path

import androidx.compose.ui.graphics.toAwtImage

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory

/**
 * Desktop [DocumentExporter] that renders each page to a bitmap
 * and embeds it as an image on a PDF page via [Apache PDFBox][org.apache.pdfbox.pdmodel.PDDocument].
 */
class PdfExporter : DocumentExporter {
    override suspend fun export(title: String, elements: List<PrintElement>, path: Path) {
        val scale = 300
        val margins = Margins()

        val pages = PageRenderer.renderPages(elements, margins, scale)
        if (pages.isEmpty()) return

        withContext(Dispatchers.IO) {
            val doc = PDDocument()
            try {
                pages.forEach { bmp ->
                    val awt = bmp.toAwtImage()
                    // Converts the bitmap's pixel size back to PDF points with the same scale used
                    // to render it.
                    val w = PageGeometry.toPoints(awt.width, scale)
                    val h = PageGeometry.toPoints(awt.height, scale)
                    val page = PDPage(
                        PDRectangle(
                            PageGeometry.pageWidth(margins),
                            PageGeometry.pageHeight(margins),
                        ),
                    )
                    doc.addPage(page)
                    val pdImage = LosslessFactory.createFromImage(doc, awt)

                    // PDF coordinates start at the bottom-left, so the y offset puts the image's
                    // top edge at the top margin.
                    PDPageContentStream(doc, page).use { stream ->
                        stream.drawImage(
                            pdImage,
                            PageGeometry.leftMargin(margins),
                            PageGeometry.pageHeight(margins) - PageGeometry.topMargin(margins) - h,
                            w,
                            h,
                        )
                    }
                }
                doc.save(File(path.toString()))
            } finally {
                // Closing in finally releases the document even when encoding an image or saving
                // fails.
                doc.close()
            }
        }
    }
}
