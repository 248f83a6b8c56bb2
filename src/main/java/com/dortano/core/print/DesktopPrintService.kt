/*
 * Routes a print job to one of three output paths chosen by the printer's driver. Star jobs are
 * rendered to a bitmap and raster-encoded, and Zebra jobs become ZPL text; both are sent as bytes
 * over TCP to a host and port parsed from the printer address. System jobs go through an AWT print
 * dialog, then are paginated and pre-rendered into images that a Printable paints. The public
 * print entry runs on the IO dispatcher and turns any non-cancellation exception into a Failure
 * result, while printer discovery is passed straight through to the injected discovery service.
 */
package com.dortano.core.print

import androidx.compose.ui.graphics.toPixelMap
import co.touchlab.kermit.Logger
import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PageGeometry
import com.dortano.core.print.model.PrintJob
import com.dortano.core.print.model.PrintResult
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import java.awt.image.BufferedImage
import java.awt.print.Printable
import javax.print.attribute.standard.PrinterResolution
import javax.swing.SwingUtilities
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class DesktopPrintService(
    private val discovery: DiscoveryService,
    private val sender: TcpPrinterTransport,
) {

    private val logger = Logger.withTag("DesktopPrintService")

    fun watchPrinters(timeout: Duration = 5.seconds): Flow<PrinterInfo> {
        return discovery.watchPrinters(timeout)
    }

    suspend fun print(job: PrintJob, settings: PrintSettings): PrintResult {
        return withContext(Dispatchers.IO) {
            try {
                when (job.printer.driver) {
                    PrinterDriver.StarMicronics -> printStar(job)
                    PrinterDriver.Zebra -> printZebra(job)
                    PrinterDriver.System -> printSystem(job)
                }
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates to the caller instead of being
                // caught below and reported as a print Failure.
                throw e
            } catch (e: Exception) {
                logger.e("Print failed", e)
                PrintResult.Failure(e.message ?: "Unknown print error", e)
            }
        }
    }

    // ── Star Micronics via thermal printer: raster → TCP 9100 ────────────

    private suspend fun printStar(job: PrintJob): PrintResult {
        val imageBitmap = BitmapRenderer.renderBitmap(job.elements, job.printer.dpi)
        logger.i("Rendered bitmap: ${imageBitmap?.width}x${imageBitmap?.height}")

        // Only StarJob carries an openDrawer flag; any other job type sent to a Star printer
        // defaults to false.
        val openDrawer = (job as? PrintJob.StarJob)?.openDrawer ?: false
        val rasterData = if (imageBitmap != null) {
            RasterEncoder.encode(imageBitmap, openDrawer)
        } else if (openDrawer) {
            // No content but drawer was requested — send a lone BEL to kick the drawer
            byteArrayOf(0x07)
        } else {
            logger.e("Star print job has no content and drawer is not requested")
            return PrintResult.Skipped
        }
        logger.i("Raster data size: ${rasterData.size} bytes")

        // The address is checked only after rendering and encoding, so a job without an address
        // still does that work before it fails.
        val address = job.printer.address ?: return PrintResult.Failure("No printer identifier")
        val (host, port) = parseAddress(address)
        return sender.sendToPrinter(host, port, rasterData)
    }

    // ── Zebra via ZPL → TCP 9100 ───────────────────────────────────────

    private suspend fun printZebra(job: PrintJob): PrintResult {
        // Only ZebraJob carries the label size, dpi and copies that the ZPL builder needs, so
        // other job types are rejected here.
        if (job !is PrintJob.ZebraJob) {
            return PrintResult.Failure("Zebra printers only support label printing")
        }
        val zpl = ZplRenderer.buildLabel(
            elements = job.elements,
            size = job.size,
            dpi = job.dpi,
            copies = job.copies,
        )
        logger.i("ZPL data size: ${zpl.length} chars")

        val address = job.printer.address ?: return PrintResult.Failure("No printer identifier")
        val (host, port) = parseAddress(address)
        // Kotlin's toByteArray encodes the ZPL string as UTF-8.
        return sender.sendToPrinter(host, port, zpl.toByteArray())
    }

    // ── System printer via AWT PrinterJob ──────────────────────────────

    private suspend fun printSystem(job: PrintJob): PrintResult = withContext(Dispatchers.IO) {
        // Skip showing the print dialog for an empty document — nothing would be printed.
        if (job.elements.isEmpty()) {
            logger.d("Empty document on System driver — nothing to print, skipping")
            return@withContext PrintResult.Skipped
        }

        // Jobs that are not SystemJob get default Margins and the job name "Print".
        val margins = (job as? PrintJob.SystemJob)?.margins ?: Margins()
        val docName = (job as? PrintJob.SystemJob)?.docName ?: "Print"

        // Convert millimetres to PostScript points (1 pt = 1/72 inch, 1 inch = 25.4 mm)
        val ptPerMm = 72.0 / 25.4

        val printerJob = java.awt.print.PrinterJob.getPrinterJob()
        printerJob.jobName = docName

        // Create a PageFormat sized for the document margins so AWT uses the right paper.
        val pageFormat = printerJob.defaultPage()
        val paper = pageFormat.paper
        // Margins holds the page width and height as well as the four edges, all in millimetres;
        // for example a 210 mm width becomes about 595.3 pt.
        paper.setSize(margins.width * ptPerMm, margins.height * ptPerMm)
        paper.setImageableArea(
            margins.left * ptPerMm,
            margins.top * ptPerMm,
            (margins.width - margins.left - margins.right) * ptPerMm,
            (margins.height - margins.top - margins.bottom) * ptPerMm,
        )
        pageFormat.setPaper(paper)

        // Show the print dialog — let the user pick the printer.
        // Run on the EDT.
        var proceeded = false
        // invokeAndWait blocks this IO thread until the dialog closes on the EDT, so proceeded is
        // already set when it is read below.
        SwingUtilities.invokeAndWait {
            proceeded = printerJob.printDialog()
        }
        if (!proceeded) {
            return@withContext PrintResult.Skipped // user cancelled
        }

        // Determine the chosen printer's DPI from its supported attributes.
        // Fall back to 150 DPI when the attribute is absent.
        val chosenService = printerJob.printService
        val resolution = chosenService
            ?.getDefaultAttributeValue(PrinterResolution::class.java)
            as? PrinterResolution
        // Index 0 of the DPI array is the cross-feed resolution; a missing service or attribute
        // yields 150.
        val printerDpi = resolution?.getResolution(PrinterResolution.DPI)?.get(0) ?: 150

        // Compute page dimensions in physical pixels for the chosen DPI.
        val printableW = PageGeometry.pixelWidth(margins, printerDpi)
        val printableH = PageGeometry.pixelHeight(margins, printerDpi)

        // Paginate elements into pages based on available height.
        val pages = PagePaginator.paginate(job.elements, printableW, printableH, printerDpi)

        // Pre-render each page to a BufferedImage so AWT can paint it synchronously.
        val bufferedPages = pages.mapNotNull { page ->
            val bmp = BitmapRenderer.renderRows(page, printableW, printerDpi, afterInit = true)
            bmp?.let {
                val bi = BufferedImage(it.width, it.height, BufferedImage.TYPE_INT_ARGB)
                val pm = it.toPixelMap()
                for (y in 0 until it.height) {
                    for (x in 0 until it.width) {
                        val c = pm[x, y]
                        // Each channel in 0..1 is scaled to 0..255 and packed as ARGB; for
                        // example, opaque pure red packs to 0xFFFF0000.
                        val argb = ((c.alpha * 255).toInt() shl 24) or
                            ((c.red * 255).toInt() shl 16) or
                            ((c.green * 255).toInt() shl 8) or
                            (c.blue * 255).toInt()
                        bi.setRGB(x, y, argb)
                    }
                }
                bi
            }
        }

        if (bufferedPages.isEmpty()) {
            return@withContext PrintResult.Skipped
        }

        // Compute the scale factor: pixels at printerDpi → PostScript points (72 DPI).
        val ptPerPx = 72.0 / printerDpi

        printerJob.setPrintable(Printable { graphics, pageFormat, pageIndex ->
            if (pageIndex >= bufferedPages.size) return@Printable Printable.NO_SUCH_PAGE
            val g = graphics as java.awt.Graphics2D
            // Moves the origin to the top-left of the imageable area, so the image starts inside
            // the margins.
            g.translate(pageFormat.imageableX, pageFormat.imageableY)
            g.scale(ptPerPx, ptPerPx)
            g.drawImage(bufferedPages[pageIndex], 0, 0, null)
            Printable.PAGE_EXISTS
        }, pageFormat)

        // Any exception from print propagates to the catch in print and becomes a Failure.
        printerJob.print()
        PrintResult.Success
    }

    private fun parseAddress(address: String): Pair<String, Int> {
        val parts = address.split(":")
        val host = parts[0]
        val port = if (parts.size > 1) (parts[1].toIntOrNull() ?: 9100) else 9100
        return host to port
    }
}
