/*
 * Builds ReportPrinter on fake ticket and site lookups and the shared account fixtures. It checks
 * that the business-client report exports as a one-page PDF. It also checks that printing the
 * report, with no document printer in freshly created settings, returns an error message instead.
 */
package com.dortano.core.print

import com.dortano.core.data.SiteRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.navigation.notCalled
import com.dortano.core.model.BusinessClient
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.Party
import com.dortano.core.model.TicketStatus
import java.nio.file.Path
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlin.uuid.toJavaUuid
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.apache.pdfbox.Loader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ReportPrinterTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the business-client report exports as a PDF and needs a document printer to print`() = runBlocking {
        // Every other member is delegated to notCalled(), so only findTickets may be used. It
        // returns one paid ticket with a single 100 lb item for any site and time range.
        val tickets = object : TicketRepository by notCalled() {
            override suspend fun findTickets(siteId: Uuid, from: Instant, to: Instant) =
                listOf(ticket(1, TicketStatus.PAID, item(1, "Copper #1", 100, 300)))
        }
        val sites = object : SiteRepository {
            override suspend fun findSite(id: Uuid) = Party(id.toJavaUuid(), "Acme Metals", null)
        }
        val client = BusinessClient(BusinessClientId(), "Acme Metals", null, null, null, null, yardAddress, true, false, false)
        val printer = ReportPrinter(
            CommercialReportService(tickets, sites, yardAccounts),
            DesktopPrintService(DiscoveryService(), TcpPrinterTransport()),
            PdfExporter(),
            settingsIn(dir).preferenceRepository,
        )
        val day = LocalDate(2026, 3, 2)
        val file = dir.resolve("report.pdf")

        printer.exportBusinessClientReport(yard, kotlinx.io.files.Path(file.toString()), client, day, day)

        assertEquals(1, Loader.loadPDF(file.toFile()).use { it.numberOfPages })
        // The settings file in the temp folder is new, so no document printer is stored and the
        // call returns this message instead of null.
        assertEquals("No document printer set up", printer.printBusinessClientReport(yard, client, day, day))
    }
}
