/*
 * Drives DesktopPrintService end to end against local stubs listening on loopback ports. StarJob
 * receipts are checked byte by byte and pixel by pixel against BitmapRenderer. ZebraJob labels are
 * checked as ZPL text, the PDF export is read back with PDFBox, and discovery runs against a
 * broadcasting stub. Each test builds a PrintJob, passes it to print with default PrintSettings,
 * then polls the stub's queue with a five-second limit, because the stub fills that queue from its
 * own thread.
 */
package com.dortano.core.print

import androidx.compose.ui.graphics.toAwtImage
import com.dortano.core.print.model.ElementListBuilder
import com.dortano.core.print.model.LabelSize
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintJob
import com.dortano.core.print.model.PrintResult
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import com.dortano.stubs.StarPrinterStub
import com.dortano.stubs.ZebraPrinterStub
import java.net.NetworkInterface
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import org.apache.pdfbox.Loader
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PrintJobsTest {
    private val service = DesktopPrintService(DiscoveryService(), TcpPrinterTransport.TransportFactory.newInstance())
    private val receipt = ElementListBuilder.build {
        add("Main Street Yard", PrintElement.TextStyle.Title, PrintElement.Alignment.Center)
        addRow("Copper #1", "12.50 USD")
        addTable(headers = listOf("Gross", "Tare")) { addRow("100", "20") }
        addDivider(PrintElement.DividerStyle.Dashed)
        addBarcode("ticket:7", maxHeight = 100)
    }

    private fun printer(driver: PrinterDriver, port: Int) = PrinterInfo("test", "127.0.0.1:$port", driver)

    /**
     * Blocks the test thread on the suspending print call until it yields a PrintResult.
     */
    private fun print(job: PrintJob) = runBlocking { service.print(job, PrintSettings()) }

    @Test
    fun `a Star receipt arrives as raster lines that decode to the rendered bitmap`() = StarPrinterStub().use { star ->
        val result = print(PrintJob.StarJob(printer(PrinterDriver.StarMicronics, star.port), receipt, openDrawer = false))

        assertEquals(PrintResult.Skipped, result)
        val job = star.jobs.poll(5, TimeUnit.SECONDS)!!
        // Without a drawer request, the job must end in these four bytes, the same trailer
        // RasterEncoder writes before any drawer byte.
        assertArrayEquals(byteArrayOf(0x1B, 0x2A, 0x72, 0x42), job.copyOfRange(job.size - 4, job.size))
        val printed = StarPrinterStub.decodeRaster(job)!!
        val rendered = BitmapRenderer.renderBitmap(receipt, 203)!!.toAwtImage()
        // A 203 dpi render is 576 pixels wide, and the decoded raster must match it in both width
        // and height.
        assertEquals(576, printed.width)
        assertEquals(rendered.height, printed.height)
        for (y in 0 until printed.height) for (x in 0 until printed.width) {
            val rgb = rendered.getRGB(x, y)
            // Weights 299, 587 and 114 sum to 1000, so 127_500 is the midpoint 127.5 scaled by
            // 1000. White gives 255_000 and is light; grey 0x404040 gives 64_000 and is dark.
            val dark = (rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114 < 127_500
            assertEquals(dark, printed.getRGB(x, y) == 0xFF000000.toInt(), "pixel $x,$y")
        }
    }

    @Test
    fun `opening the drawer alone sends the single drawer byte`() = StarPrinterStub().use { star ->
        print(PrintJob.StarJob(printer(PrinterDriver.StarMicronics, star.port), emptyList(), openDrawer = true))

        // With no elements, the job consists of the drawer byte alone, with no raster header or
        // trailer.
        assertArrayEquals(byteArrayOf(0x07), star.jobs.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun `a Zebra label is ZPL with escaped text, a square Data Matrix and the copies`() = ZebraPrinterStub().use { zebra ->
        val wrapped = PrintElement.Wrapped("Bare bright wire, no insulation, no solder", 0.5f, null, PrintElement.Alignment.Left)
        val label = ElementListBuilder.build { add("Cu^1 ~ bare_bright", PrintElement.TextStyle.LargeBold) } + wrapped +
            ElementListBuilder.build { addBarcode("item:42") }
        // 101.6 by 50.8 millimetres is 4 by 2 inches. At 203 dpi that makes the label 812 dots
        // wide and 406 long, matching ^PW812 and ^LL406.
        val size = LabelSize(101.6f, 50.8f, 0f, 0f, 0f)
        print(PrintJob.ZebraJob(printer(PrinterDriver.Zebra, zebra.port), label, size, dpi = 203, copies = 2))

        val zpl = zebra.labels.poll(5, TimeUnit.SECONDS)!!
        // ^FH lets an underscore followed by two hex digits stand for a character. So the ^, ~ and
        // _ in the text arrive as _5e, _7e and _5f, and ^PQ2 carries copies = 2.
        listOf("^XA", "^CI28", "^PW812", "^LL406", "^LH0,0", "^FH^FDCu_5e1 _7e bare_5fbright^FS", "^FDitem:42^FS", "^PQ2,0,1,Y")
            .forEach { assertTrue(it in zpl, "$it in $zpl") }
        // The code goes below the text (one 34-dot line) and the three wrapped lines of 29 dots.
        assertTrue(Regex("""\^FO\d+,129\n\^BXN,\d+,200""").containsMatchIn(zpl), zpl)
        assertTrue(zpl.trimEnd().endsWith("^XZ"))
    }

    @Test
    fun `the PDF export holds one page per paginated page`() {
        val file = Files.createTempFile("export", ".pdf")
        // The PageBreak ends the first page after three lines, and the receipt fits on the second,
        // so there are exactly two pages.
        val elements = ElementListBuilder.build { repeat(3) { add("Line $it") } } + PrintElement.PageBreak + receipt

        runBlocking { PdfExporter().export("Report", elements, Path(file.toString())) }

        Loader.loadPDF(file.toFile()).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // PdfExporter picks the page size itself; the test pins the width to 595 points with
            // one point of slack.
            assertEquals(595f, pdf.getPage(0).mediaBox.width, 1f)
        }
        Files.delete(file)
    }

    @Test
    fun `discovery reports each answering Star printer once at port 9100`() = StarPrinterStub("TSP654").use { star ->
        // The broadcast must stay inside the private network namespace of the README's test command.
        check(NetworkInterface.networkInterfaces().allMatch { it.isLoopback }) { "run inside unshare -n (README)" }
        // The stub answers discovery broadcasts only after this call, so it must start before
        // watchPrinters.
        star.startDiscovery()

        // toList returns only when the flow completes, which the test expects once the one-second
        // watch ends. A stub that answers more than once must still appear only once.
        val printers = runBlocking { service.watchPrinters(1.seconds).toList() }

        // The reported address uses port 9100 rather than the stub's print port, and the model
        // name also serves as the printer's name.
        assertEquals(listOf(PrinterInfo("TSP654", "127.0.0.1:9100", PrinterDriver.StarMicronics, modelName = "TSP654")), printers)
    }

    @Test
    fun `print errors come back as results`() {
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so connecting to it fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = print(PrintJob.StarJob(printer(PrinterDriver.StarMicronics, closedPort), receipt, false))
        assertTrue(unreachable is PrintResult.Failure && unreachable.message.startsWith("Network error"), "$unreachable")

        // An empty job without the drawer is Skipped, so the closed port causes no network error
        // here.
        assertEquals(PrintResult.Skipped, print(PrintJob.StarJob(printer(PrinterDriver.StarMicronics, closedPort), emptyList(), false)))
        val notALabel = print(PrintJob.StarJob(printer(PrinterDriver.Zebra, closedPort), receipt, false))
        // The driver is checked before connecting: a StarJob aimed at a Zebra driver returns this
        // message, not a network error, even on the closed port.
        assertEquals("Zebra printers only support label printing", (notALabel as PrintResult.Failure).message)
        val system = printer(PrinterDriver.System, 0)
        // An empty system job is Skipped too, and its address with port 0 is never used.
        assertEquals(PrintResult.Skipped, print(PrintJob.SystemJob(system, emptyList(), com.dortano.core.print.model.Margins(), "Empty")))
    }
}
