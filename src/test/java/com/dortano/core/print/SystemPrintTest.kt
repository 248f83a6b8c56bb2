/*
 * Prints a system job through the real print dialog into a cups-pdf queue, then inspects the PDF
 * it writes. A daemon thread plays the user: it waits for the dialog, clears the banner-page
 * option and presses Cancel or Print. The first print must come back Skipped and the second
 * Success. The test then waits for a new file named after the job title and checks it holds one
 * page with no text.
 */
package com.dortano.core.print

import com.dortano.core.print.model.ElementListBuilder
import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PrintElement.TextStyle
import com.dortano.core.print.model.PrintJob
import com.dortano.core.print.model.PrintResult
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Tag
import org.junit.jupiter.api.Test

/** Runs with a display (Xvfb) and CUPS with a cups-pdf default queue, as .ci/run sets them up. */
@Tag("system-print")
class SystemPrintTest {
    @Test
    fun `a system job goes through the print dialog to the CUPS queue`() {
        assertNotNull(System.getenv("DISPLAY"), "needs Xvfb and cupsd with the cups-pdf queue (.ci/run)")
        // cups-pdf writes into this folder. Listing it first lets the loop below pick out only the
        // file this run creates.
        val output = File(System.getProperty("user.home"), "PDF")
        val before = output.listFiles().orEmpty().toSet()
        val service = DesktopPrintService(DiscoveryService(), TcpPrinterTransport())
        val elements = ElementListBuilder.build { add("System print check", TextStyle.Title) }
        val job = PrintJob.SystemJob(PrinterInfo("PDF", "", PrinterDriver.System), elements, Margins(), "SystemPrintTest")

        // Cancelling the dialog prints nothing.
        answerDialog("Cancel")
        assertEquals(PrintResult.Skipped, runBlocking { service.print(job, PrintSettings()) })

        answerDialog("Print")
        val result = runBlocking { service.print(job, PrintSettings()) }

        assertEquals(PrintResult.Success, result)
        var pdf: File? = null
        // Polls up to 150 times, 200 ms apart (about 30 seconds), for a new file whose name begins
        // with the job title.
        for (i in 0 until 150) {
            pdf = output.listFiles().orEmpty().firstOrNull { it !in before && it.name.startsWith("SystemPrintTest") }
            if (pdf != null) break
            Thread.sleep(200)
        }
        Thread.sleep(500)
        Loader.loadPDF(pdf!!).use {
            // One page, the rendered bitmap: no text such as a banner page's.
            assertEquals(1, it.numberOfPages)
            assertEquals("", PDFTextStripper().getText(it).trim())
        }
    }

    /**
     * The user's part: once the dialog shows, untick the banner page (lpr queues default to one;
     * cups-pdf would keep only it) and press [button].
     */
    private fun answerDialog(button: String) = thread(isDaemon = true) {
        // Looks every 200 ms for up to about 30 seconds. A window counts as the dialog once it is
        // showing and holds a button labelled Print.
        repeat(150) {
            Thread.sleep(200)
            val dialog = Window.getWindows().firstOrNull { it.isShowing && find(it, "Print") != null }
            if (dialog != null) {
                // The Swing components are changed on the event dispatch thread. The banner box is
                // clicked only when ticked, since a click toggles it.
                SwingUtilities.invokeLater {
                    find(dialog, "Banner Page")?.takeIf { it.isSelected }?.doClick()
                    find(dialog, button)!!.doClick()
                }
                return@thread
            }
        }
    }

    private fun find(container: Container, text: String): AbstractButton? =
        container.components.firstNotNullOfOrNull {
            // Searches depth first: a matching button is returned at once, otherwise each nested
            // container is searched, and the first hit in component order wins.
            if (it is AbstractButton && it.text == text) it else (it as? Container)?.let { c -> find(c, text) }
        }
}
