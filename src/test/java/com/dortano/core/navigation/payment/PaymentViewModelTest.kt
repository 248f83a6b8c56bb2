/*
 * Checks the payment view model: cash payments with and without a receipt against a printer stub,
 * one payment at a time, print errors reported after paying, and loading a lead. Each view model
 * uses fake tickets and line items, a payment service that logs calls and waits on a deferred, a
 * ticket printer driven by the preference repository, and a lead fake that echoes the ticket id.
 * Print jobs reach the stub through the port set in the preferences.
 */
package com.dortano.core.navigation.payment

import com.dortano.core.data.TicketItemRepository
import com.dortano.core.domain.services.PaymentService
import com.dortano.core.domain.usecase.LeadRepository
import com.dortano.core.model.Account
import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.FakeTickets
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.navigation.ticketPrinter
import com.dortano.core.print.item
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.setPrinter
import com.dortano.core.print.settingsIn
import com.dortano.core.print.ticket
import com.dortano.core.print.yard
import com.dortano.stubs.StarPrinterStub
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PaymentViewModelTest : ScreenTest() {
    /**
     * Collects each print job it receives; its port is stored as the printer setting.
     */
    private val receipts = StarPrinterStub()
    /**
     * Built on first use from the test's directory.
     */
    private val settings by lazy { settingsIn(dir) }
    private val ticket = ticket(7, TicketStatus.CLOSED, item(5, "Copper #1", 120, 350))
    private val paid = mutableListOf<Pair<PaymentMethod, String?>>()
    /**
     * Complete by default, so payments return at once unless a test swaps in a pending one.
     */
    private var paying = CompletableDeferred(Unit)

    @AfterEach
    fun close() = receipts.close()

    private fun viewModel(printReceipt: Boolean, account: Account = yard) = PaymentViewModel(
        FakeTickets(ticket),
        object : TicketItemRepository { override suspend fun getLineItems(ticketId: UUID) = emptyList<Nothing>() },
        object : PaymentService {
            override suspend fun pay(account: Account, storeId: UUID, ticket: Ticket, method: PaymentMethod, checkNumber: String?) {
                paid += method to checkNumber
                paying.await()
            }
        },
        ticketPrinter(settings.preferenceRepository),
        object : LeadRepository by notCalled() { override suspend fun fetchLead(ticketId: TicketId, storeId: UUID) = "lead ${ticketId.value}" },
        settings.preferenceRepository, account, UUID(0, 3), TicketId(ticket.id), printReceipt,
    )

    @Test
    fun `cash without a receipt opens the drawer, with one it prints the receipt with the drawer`() = runTest {
        settings.setPrinter("printer", PrinterDriver.StarMicronics, receipts.port)
        viewModel(printReceipt = false).apply { payWithCash() }.state.first { it.paid }
        viewModel(printReceipt = true).apply { payWithCash() }.state.first { it.paid }
        // Takes two jobs in arrival order, waiting up to 5 seconds for each; the !! fails if one
        // never arrives.
        val jobs = List(2) { receipts.jobs.poll(5, TimeUnit.SECONDS)!! }
        // Without a receipt a single one-byte job is sent. The receipt job ends with that same
        // byte.
        assertEquals(listOf(1, 0x07, 0x07), listOf(jobs[0].size, jobs[0].last().toInt(), jobs[1].last().toInt()))
    }

    @Test
    fun `one payment at a time, a check's print error is listed after paying, and the lead loads`() = runTest {
        val viewModel = viewModel(printReceipt = true, account = yard.copy(leadsUsername = "u", leadsPassword = "p", leadsStoreId = 3))
        // The check payment waits here, so the later cash payment and lead load arrive while it is
        // busy.
        paying = CompletableDeferred()
        viewModel.payByCheck("1002")
        viewModel.payWithCash()
        viewModel.loadLead()
        // Only the check was paid; the cash call was not run while busy.
        assertEquals(listOf(listOf(PaymentMethod.Check to "1002"), true, true), listOf(paid, viewModel.state.value.busy, viewModel.state.value.usingLeads))
        paying.complete(Unit)
        // No printer is set in this test, so the receipt error is listed once the payment has
        // finished.
        assertEquals(listOf("No receipt printer set up"), viewModel.state.first { it.paid && !it.busy }.errorMessages)

        // Once the payment is done, loading the lead stores fetchLead's text as the result.
        viewModel.loadLead()
        assertEquals("lead ${ticket.id}", (viewModel.state.value.leadsSubmitStatus as LeadLoadState.Loaded).result)
    }
}
