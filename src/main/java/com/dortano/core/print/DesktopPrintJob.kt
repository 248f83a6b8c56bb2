/*
 * Collects print content as an ordered list of blocks (text, headings, blank lines, dividers,
 * scaled images, barcodes), each stamped with the style in effect when it was added. That list is
 * then either sent to a Java print service as a Printable document or written to a file. The style
 * setters only affect blocks added afterwards, so callers must set font size, alignment and bold
 * before adding the content they apply to. Failures come back as a PrintResult, and null means the
 * job succeeded or the user cancelled.
 */
package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.common.util.ImageLoader
import java.awt.geom.AffineTransform
import java.awt.image.AffineTransformOp
import java.awt.image.BufferedImage
import java.io.IOException
import java.util.Locale
import javax.imageio.ImageIO
import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.ServiceUI
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.JobName
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.io.files.Path

/**
 * Desktop print job implementation. Collects text lines with styling
 * metadata, then renders them to a print document via
 * [PrintableDocument].
 */
class DesktopPrintJob(
    private val jobName: String,
    private val printService: PrintService?,
) : PrintJob {
    private val logger = Logger.withTag("DesktopPrintJob")
    override val lineWidth = 80
    override val error: PrintResult? = null

    /**
     * Insertion order is output order, and the list is never cleared, so print and writeToFile
     * render the same content.
     */
    private val blocks = mutableListOf<PrintBlock>()

    private var fontSize: Int = 10
    private var alignment: PrintAlignment = PrintAlignment.Left
    private var bold: Boolean = false

    /**
     * Takes a snapshot of the current style, so calling setBold(true) after addText("A") leaves
     * line A non-bold.
     */
    private fun currentStyle() = TextStyle(fontSize, bold, alignment)

    override fun addText(text: String) {
        blocks.add(PrintBlock.TextLine(text, currentStyle()))
    }

    override fun addHeading(text: String) {
        blocks.add(PrintBlock.HeadingText(text, currentStyle()))
    }

    override fun addBlankLine() {
        // A blank line is an empty TextLine that carries the current style.
        blocks.add(PrintBlock.TextLine("", currentStyle()))
    }

    override fun addDivider() {
        blocks.add(PrintBlock.Divider(currentStyle()))
    }

    override fun setFontSize(size: PrintFontSize) {
        // Normal maps to 10 and Large maps to 16, and the exhaustive when makes any new enum value
        // fail to compile until it is mapped here.
        fontSize = when (size) {
            PrintFontSize.Normal -> 10
            PrintFontSize.Large -> 16
        }
    }

    override fun setAlignment(alignment: PrintAlignment) {
        this.alignment = alignment
    }

    override fun setBold(bold: Boolean) {
        this.bold = bold
    }

    override fun addImage(path: Path): Boolean = try {
        val source = ImageIO.read(ImageLoader.load(path)) ?: throw IOException("No reader for $path")
        val targetWidth = 144
        // The scale fits the width to 144. For example, a 576x288 source gives a scale of 0.25 and
        // a 144x72 result.
        val scale = targetWidth.toDouble() / source.width
        // Truncated by toInt, and this is the same height recorded in the ImageBlock.
        val targetHeight = (source.height * scale).toInt()
        // A custom source type cannot be created, so that image is scaled into ARGB.
        val scaled = BufferedImage((source.width * scale).toInt(), targetHeight, source.type.takeIf { it != BufferedImage.TYPE_CUSTOM } ?: BufferedImage.TYPE_INT_ARGB)
        val transform = AffineTransform.getScaleInstance(scale, scale)
        AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC)
            .filter(source, scaled)
        blocks.add(PrintBlock.ImageBlock(scaled, targetHeight))
        true
    } catch (_: IOException) {
        false
    }

    override fun addBarcode(data: String) {
        // The barcode is square at 144 by 144, so 144 is also passed as its block height.
        val barcodeImage = BarcodeRenderer.render(data, 144, 144)
        blocks.add(PrintBlock.ImageBlock(barcodeImage, 144))
    }

    override suspend fun print(showPrintDialog: Boolean): PrintResult? {
        try {
            // Get an attribute set to hold the job name
            val attributes = HashPrintRequestAttributeSet()
            attributes.add(JobName(this.jobName, Locale.getDefault()))

            // Choose the print service
            val printService = printService ?: run {
                val printServices = PrintServiceLookup.lookupPrintServices(
                    DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                    null,
                )

                if (printServices.isEmpty()) {
                    // No print services available
                    return PrintResult(
                        type = PrintErrorType.UnknownError,
                        message = "Could not find a print service",
                    )
                }

                // Let the user choose the print service
                val printService = ServiceUI.printDialog(
                    /* graphicsConfiguration = */ null,
                    /* x = */ 200,
                    /* y = */ 200,
                    /* services = */ printServices,
                    /* defaultService = */ printServices[0],
                    /* flavor = */ null,
                    /* attributes = */ attributes,
                )

                if (printService == null) {
                    // User canceled printing
                    return null
                }

                printService
            }

            // Create the print job
            val printJob = printService.createPrintJob()

            // Construct the document
            val document = SimpleDoc(
                /* printData = */ PrintableDocument(blocks),
                /* flavor = */ DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                /* attributes = */ null,
            )

            // Print
            printJob.print(document, attributes)

            return null
        } catch (e: Exception) {
            // If the coroutine was cancelled, this throws CancellationException instead of
            // reporting the failure as a print error.
            currentCoroutineContext().ensureActive()
            return PrintResult(
                PrintErrorType.UnknownError,
                e.message,
            )
        }
    }

    override fun writeToFile(path: Path): PrintResult? = try {
        // Only an IOException is caught here; it is logged and converted, using toString when
        // there is no localized message.
        FileDocumentWriter(blocks).write(path)
        null
    } catch (e: IOException) {
        logger.e(e) { "Failed to print to file: $path" }
        PrintResult(
            type = PrintErrorType.UnknownError,
            message = e.localizedMessage ?: e.toString()
        )
    }
}
