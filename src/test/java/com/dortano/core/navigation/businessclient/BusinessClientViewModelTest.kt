/*
 * Exercises BusinessClientViewModel with in-memory repositories: one client that records saves,
 * one dated and one undated shipment, eleven paid tickets, and a real ReportPrinter whose document
 * printer setting waits on a deferred. Because Main is unconfined, a print runs until it suspends
 * on that deferred, so the test can inspect the in-progress state, cancel it, and then complete
 * the deferred to force the error path.
 */
package com.dortano.core.navigation.businessclient

import com.dortano.core.data.BusinessClientRepository
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.model.BolStatus
import com.dortano.core.model.BusinessClient
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.BusinessClientSave
import com.dortano.core.model.Shipment
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.FakeTickets
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.navigation.shared.SnackbarText
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.print.CommercialReportService
import com.dortano.core.print.DesktopPrintService
import com.dortano.core.print.DiscoveryService
import com.dortano.core.print.ReportPrinter
import com.dortano.core.print.TcpPrinterTransport
import com.dortano.core.print.noon
import com.dortano.core.print.ticket
import com.dortano.core.print.yard
import com.dortano.core.print.yardAccounts
import com.dortano.core.print.yardAddress
import java.util.UUID
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BusinessClientViewModelTest : ScreenTest() {
    private val client = BusinessClient(BusinessClientId(), "Acme", "Ann", null, null, null, yardAddress, true, false, false)
    private val saved = mutableListOf<BusinessClientSave>()
    private val clients = object : BusinessClientRepository {
        override fun observeBusinessClient(id: BusinessClientId) = emptyFlow<BusinessClient>()
        override suspend fun getBusinessClient(id: BusinessClientId) = client
        override suspend fun saveBusinessClient(ownerId: UUID, businessClient: BusinessClientSave) { saved += businessClient }
    }
    private val shipments = object : ShipmentRepository by notCalled() {
        // Yields references "S-2026-03-03" and "S-null"; the undated one must not show up among
        // the activities.
        override suspend fun shipmentsFor(id: BusinessClientId) = listOf(LocalDate(2026, 3, 3), null).map {
            Shipment(UUID.randomUUID(), "S-$it", noon, it, null, null, null, BolStatus.CANCELLED, null, emptyList())
        }
    }
    /**
     * Ticket n is dated n days before noon, so ticket 1 is the newest; with the dated shipment
     * placed first, a limit of ten keeps tickets 1 to 9 and drops 10 and 11.
     */
    private val tickets = FakeTickets(*(1L..11L).map { ticket(it, TicketStatus.PAID, date = noon - it.days) }.toTypedArray())
    /**
     * Left incomplete so any print blocks at the printer lookup until the test calls complete.
     */
    private val printerSetting = CompletableDeferred<String?>()
    private val printer = ReportPrinter(
        CommercialReportService(tickets, notCalled(), yardAccounts),
        DesktopPrintService(DiscoveryService(), TcpPrinterTransport()),
        notCalled(),
        object : PreferenceRepository by notCalled() { override suspend fun getDocumentPrinter() = printerSetting.await() },
    )

    /**
     * accountId defaults to the yard account; passing another id lets a test reach the unknown
     * account case.
     */
    private fun viewModel(id: BusinessClientId?, accountId: UUID = yard.id) =
        BusinessClientViewModel(clients, printer, tickets, shipments, yardAccounts, accountId, UUID(0, 9), id)

    @Test
    fun `a client loads, saves the edited form and lists its latest ten activities`() = runTest {
        val viewModel = viewModel(client.id)
        assertEquals(listOf("Acme", "Ann", ""), viewModel.formState.value.run { listOf(name, contactName, email) })
        // Newest first, without the undated shipment.
        assertEquals(listOf("S-2026-03-03") + (1..9).map { "$it" }, viewModel.activities.first().map { it.reference })

        viewModel.setForm(viewModel.formState.value.copy(name = "Acme Co"))
        // Save should record exactly one BusinessClientSave carrying the edited name and the
        // client's own id, and publish that id as savedBusinessClientId.
        viewModel.save()
        assertEquals(listOf(client.id, "Acme Co", "1 Mill Road", client.id),
            saved.single().run { listOf(id, name, address1) } + viewModel.uiState.value.savedBusinessClientId)
    }

    @Test
    fun `the report prints once at a time, a cancel or an error lets it print again, an unknown account is told`() = runTest {
        val viewModel = viewModel(client.id)
        val day = LocalDate(2026, 3, 2)
        viewModel.printReport(day, day)
        // The first print is still suspended on printerSetting, so this second call must not add
        // another job or snackbar.
        viewModel.printReport(day, day)
        val progress = viewModel.uiState.value.snackbars.single()
        assertEquals(SnackbarText.Plain("Generating document…") to true, progress.text to viewModel.uiState.value.printing)
        // Running the progress snackbar's action cancels the job; the next line waits until the
        // snackbar is cleared and printing is false.
        progress.action!!.action(progress)
        assertEquals(false, viewModel.uiState.first { it.snackbars.isEmpty() }.printing)
        viewModel.printReport(day, day)

        // Completing with null means no document printer, so the third print fails and shows an
        // error snackbar while printing goes back to false.
        printerSetting.complete(null)
        val error = viewModel.uiState.value.snackbars.single()
        assertEquals(listOf(SnackbarText.Plain("Print error: No document printer set up"), true, false),
            listOf(error.text, error.isError, viewModel.uiState.value.printing))
        // The error's action prints again; printerSetting already holds null, so the retry fails
        // at once with a new snackbar of the same text, which the identity check tells apart from
        // the old one.
        error.action!!.action(error)
        assertEquals(error.text to false, viewModel.uiState.value.snackbars.single().let { it.text to (it === error) })

        // UUID(9, 9) is not among yardAccounts, so printing reports the account as not found.
        val noAccount = viewModel(client.id, accountId = UUID(9, 9)).apply { printReport(day, day) }
        assertEquals(SnackbarText.Plain("Account not found"), noAccount.uiState.value.snackbars.single().text)
    }
}
