/*
 * Checks TicketViewModel over a ticket's life: reopening a held ticket, edits and their guards,
 * closing with the price check, customer lookup and the leads check, and printing with cancel and
 * retry. The inner `Tickets` keeps one ticket in a MutableStateFlow that its status and customer
 * writes update, so the view model sees its own changes. Every implementation passed in appends to
 * the shared `log`, which the tests compare in order. Three nullable CompletableDeferred gates let
 * a test pause status writes, customer checks or line-item loads partway through and release them
 * later. `viewModel()` wires a real TicketPrinter over temp-dir settings.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.data.CustomerRepository
import com.dortano.core.data.CustomerStore
import com.dortano.core.data.ItemRepository
import com.dortano.core.data.PictureRepository
import com.dortano.core.data.TicketItemRepository
import com.dortano.core.data.QuickWordRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.domain.usecase.ConfigStore
import com.dortano.core.domain.usecase.FileRepository
import com.dortano.core.domain.usecase.LeadRepository
import com.dortano.core.domain.usecase.TicketWriter
import com.dortano.core.leads.check.CustomerCheckState
import com.dortano.core.model.CustomerDetails
import com.dortano.core.model.CustomerSave
import com.dortano.core.model.FileKey
import com.dortano.core.model.ItemId
import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.LineItem
import com.dortano.core.model.Payment
import com.dortano.core.model.Picture
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketCustomer
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.WordItem
import com.dortano.core.navigation.notCalled
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.navigation.shared.SnackbarText
import com.dortano.core.print.DesktopPrintService
import com.dortano.core.print.DiscoveryService
import com.dortano.core.print.TcpPrinterTransport
import com.dortano.core.print.TicketPrinter
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.setPrinter
import com.dortano.core.print.settingsIn
import com.dortano.core.print.ticket
import com.dortano.core.print.yard
import com.dortano.core.print.yardAccounts
import com.dortano.stubs.StarPrinterStub
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalCoroutinesApi::class)
class TicketViewModelTest {
    @TempDir
    lateinit var dir: Path
    /**
     * Lazy, so the settings are created only after JUnit has filled `dir`.
     */
    private val settings by lazy { settingsIn(dir) }
    private val log = mutableListOf<String>()
    private val storeId = UUID(4, 1)
    private val word = WordItem(UUID(4, 2), "wet load", 0)
    private val known = TicketCustomer(UUID(4, 3), "Ann Lee", null)
    /**
     * With the leads login set, the customer is checked; with plain `yard` it is not.
     */
    private val leadsAccount = yard.copy(leadsUsername = "yard", leadsPassword = "pw", leadsStoreId = 12)
    private var picture: Picture? = null
    /**
     * Each gate is null unless a test sets one; a call that meets a set gate waits until the test
     * completes it.
     */
    private var statusGate: CompletableDeferred<Unit>? = null
    private var checkGate: CompletableDeferred<Unit>? = null
    private var linesGate: CompletableDeferred<Unit>? = null

    /** The app's ticket store: one ticket whose status and customer the writes change; every write logged. */
    private inner class Tickets(start: Ticket) : TicketRepository by notCalled() {
        /**
         * Public so a test can replace the ticket directly, as the price check does.
         */
        val flow = MutableStateFlow<Ticket?>(start)
        override fun observeTicket(id: TicketId) = flow
        override suspend fun getTicket(id: UUID) = flow.value!!
        override suspend fun setStatus(id: UUID, status: TicketStatus, employeeId: UUID) {
            // The wait comes before the log entry and the update, so a paused status change leaves
            // no trace until it is released.
            statusGate?.await()
            log += "status $status"
            flow.update { it!!.copy(status = status) }
        }
        override suspend fun setCustomer(ticketId: UUID, customerId: UUID, employeeId: UUID) {
            log += "customer $customerId"
            // The new customer's name is built from its id, which is what the leads check later
            // reports.
            flow.update { it!!.copy(customer = TicketCustomer(customerId, "customer $customerId", null)) }
        }
        override suspend fun addLine(ticketId: UUID, itemId: UUID, employeeId: UUID) { log += "add $itemId" }
        override suspend fun removeLine(ticketId: UUID, itemId: UUID, employeeId: UUID) { log += "remove $itemId" }
        override suspend fun setNote(id: UUID, note: String, employeeId: UUID) { log += "note $note" }
    }

    /**
     * `account` is what getConfig returns, so it decides whether the leads login is present.
     */
    private fun viewModel(tickets: Tickets, account: com.dortano.core.model.Account = yard): TicketViewModel {
        val printer = TicketPrinter(
            DesktopPrintService(DiscoveryService(), TcpPrinterTransport()), settings.preferenceRepository, yardAccounts,
            notCalled(), Dispatchers.IO,
        )
        return TicketViewModel(
            printer, tickets,
            object : TicketItemRepository {
                // Returns no payments, but waits on `linesGate` first, which keeps a print in
                // progress while the gate is open.
                override suspend fun getLineItems(ticketId: UUID) = emptyList<Payment>().also { linesGate?.await() }
            },
            object : CustomerRepository { override suspend fun getConfig(storeId: UUID) = account },
            object : TicketWriter { override suspend fun save(ticket: Ticket, employeeId: UUID) { log += "saved ${ticket.status}" } },
            object : FileRepository {
                override suspend fun attach(storeId: UUID, employeeId: UUID, ticketId: UUID, key: FileKey) { log += "attach ${key.value}" }
            },
            object : ItemRepository by notCalled() {
                // Every new item gets the id UUID(7, 7).
                override suspend fun createItem(storeId: UUID, ticketId: UUID, employeeId: UUID) = ItemId(UUID(7, 7))
            },
            object : QuickWordRepository by notCalled() { override suspend fun getItems(storeId: UUID) = listOf(word) },
            object : LeadRepository by notCalled() { override suspend fun submit(ticketId: UUID, employeeId: UUID) = "lead accepted" },
            object : ConfigStore {
                override suspend fun checkCustomer(customer: TicketCustomer): CustomerCheckState {
                    checkGate?.await()
                    return CustomerCheckState.Checked("clear: ${customer.name}")
                }
            },
            object : PictureRepository { override suspend fun getPicture(id: UUID) = picture },
            object : CustomerStore {
                // Only the licence "L-1" finds the known customer; any other query finds nobody.
                override suspend fun search(storeId: UUID, query: String) = listOfNotNull(known.takeIf { query == "L-1" })
                // The save is logged with the customer's name and town.
                override suspend fun save(employeeId: UUID, customer: CustomerSave) { log += "save ${customer.name} ${customer.town}" }
            },
            storeId, UUID(4, 4), UUID(2, 7),
        )
    }

    /**
     * One line item per given price, so open() gives an open ticket with no lines.
     */
    private fun open(vararg prices: BigDecimal?) = ticket(7, TicketStatus.OPEN).copy(lineItems = prices.map { LineItem(it) })

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a held ticket is reopened when shown, then edited, attached, reported to leads and held with a note`() = runTest {
        val tickets = Tickets(ticket(7, TicketStatus.HELD))
        val viewModel = viewModel(tickets)
        // Building the view model over a HELD ticket already writes OPEN.
        assertEquals(listOf("status OPEN"), log)
        assertEquals(listOf(word), viewModel.state.value.quickWords)

        viewModel.addItem()
        // addItem creates the item and asks to navigate to it; clearNavigation resets the request.
        assertEquals(NavigationEvent.NavigateToNewItem(ItemId(UUID(7, 7))), viewModel.state.value.navigate)
        viewModel.clearNavigation()
        viewModel.addLine(UUID(8, 1))
        viewModel.removeLine(UUID(8, 2))
        viewModel.setCustomer(UUID(8, 3))
        viewModel.setNote("paid in cash")
        // The save goes through TicketWriter with the ticket still OPEN.
        viewModel.saveTicket()
        viewModel.attachFile(FileKey("scan.pdf"))
        viewModel.loadLead()
        assertEquals(LeadLoadState.Loaded("lead accepted"), viewModel.state.value.leadsTicketSubmission)
        // Holding with a note writes the note before the HELD status, then navigates back.
        viewModel.holdTicket("back at 3")

        assertEquals(
            listOf("status OPEN", "add ${UUID(8, 1)}", "remove ${UUID(8, 2)}", "customer ${UUID(8, 3)}", "note paid in cash",
                "saved OPEN", "attach scan.pdf", "note back at 3", "status HELD"),
            log,
        )
        assertEquals(NavigationEvent.NavigateBack, viewModel.state.value.navigate)
        // Without the leads login the customer is not checked.
        assertNull(viewModel.state.value.customerCheck)
    }

    @Test
    fun `closing warns of unpriced lines, then goes to signing, closed only with a picture`() = runTest {
        val tickets = Tickets(open(BigDecimal.fromInt(5), BigDecimal.ZERO))
        val viewModel = viewModel(tickets)
        viewModel.checkItemsPriced()
        // The lines priced 5 and 0 include a zero price, so the warning is raised instead of
        // moving on to signing.
        assertEquals(true, viewModel.state.value.displayZeroPriceWarning)
        viewModel.clearZeroPriceWarning()

        // Once every line has a price, the same check navigates to signing and writes nothing.
        tickets.flow.update { open(BigDecimal.fromInt(5)) }
        viewModel.checkItemsPriced()
        assertEquals(NavigationEvent.NavigateToSign, viewModel.state.value.navigate)
        assertEquals(emptyList<String>(), log)

        // A picture is set before closing, which is the case the test name says closing needs.
        picture = Picture(FileKey("p.jpg"), UUID(9, 1), "t", "f", "u")
        viewModel.closeTicket()
        assertEquals(listOf("status CLOSED"), log)
    }

    @Test
    fun `licence data links a known customer, or saves a new one, links and opens it`() = runTest {
        val viewModel = viewModel(Tickets(open()))
        fun details(licence: String) = CustomerDetails(licence, "Bo", "Ray", null, "IL", "2 Oak St", "Peoria", "IL", "61602", null, null, null)
        viewModel.findOrCreateCustomer(details("L-1"))
        // "L-1" finds the known customer, who is linked to the ticket without navigating.
        assertEquals(listOf("customer ${known.id}"), log)
        assertNull(viewModel.state.value.navigate)

        viewModel.findOrCreateCustomer(details("L-2"))
        val opened = viewModel.state.value.navigate as NavigationEvent.NavigateToCustomer
        // "L-2" finds nobody, so a customer is saved from the licence data, linked by its new id,
        // and then opened.
        assertEquals(listOf("customer ${known.id}", "save Bo Ray Peoria", "customer ${opened.customerId.value}"), log)
    }

    @Test
    fun `with the leads login each customer of the ticket is checked, showing Checking meanwhile`() = runTest {
        val tickets = Tickets(open().copy(customer = known))
        val viewModel = viewModel(tickets, leadsAccount)
        // The ticket's existing customer is checked as soon as the view model is built.
        assertEquals(CustomerCheckState.Checked("clear: Ann Lee"), viewModel.state.value.customerCheck)

        checkGate = CompletableDeferred()
        viewModel.setCustomer(UUID(8, 3))
        // While the check is paused, the state shows Checking.
        assertEquals(CustomerCheckState.Checking, viewModel.state.value.customerCheck)
        checkGate!!.complete(Unit)
        // After the release, the result names the customer that setCustomer just wrote.
        assertEquals(CustomerCheckState.Checked("clear: customer ${UUID(8, 3)}"), viewModel.state.value.customerCheck)
    }

    @Test
    fun `a ticket that is not open is not edited, yet can be voided and reopened`() = runTest {
        val tickets = Tickets(ticket(7, TicketStatus.CLOSED))
        val viewModel = viewModel(tickets)
        viewModel.addItem()
        viewModel.addLine(UUID(8, 1))
        viewModel.removeLine(UUID(8, 2))
        viewModel.setCustomer(UUID(8, 3))
        viewModel.setNote("late")
        viewModel.saveTicket()
        viewModel.holdTicket("later")
        // A CLOSED ticket rejects every edit, the save and the hold, with no writes and no
        // navigation.
        assertEquals(emptyList<String>(), log)
        assertNull(viewModel.state.value.navigate)

        // Voiding still works from CLOSED and navigates back; reopening then writes OPEN.
        viewModel.voidTicket()
        assertEquals(NavigationEvent.NavigateBack, viewModel.state.value.navigate)
        viewModel.reopenTicket()
        assertEquals(listOf("status VOIDED", "status OPEN"), log)
    }

    @Test
    fun `while a status change runs, further status changes and new items are ignored`() = runTest {
        val viewModel = viewModel(Tickets(open()))
        statusGate = CompletableDeferred()
        // The first void pauses on the gate; the calls after it arrive while it is still in
        // progress.
        viewModel.voidTicket()
        viewModel.voidTicket()
        viewModel.holdTicket(null)
        viewModel.addItem()
        viewModel.closeTicket()
        statusGate!!.complete(Unit)
        // Only one status write happens, so the second void, the hold and the close were all
        // dropped.
        assertEquals(listOf("status VOIDED"), log)

        viewModel.reopenTicket()
        viewModel.holdTicket(null)
        // After the first change finishes, status changes are accepted again.
        assertEquals(listOf("status VOIDED", "status OPEN", "status HELD"), log)
    }

    @Test
    fun `a cancelled print can start again, a failed print shows an error with retry, and the retry prints`() = runTest {
        StarPrinterStub().use { receipts ->
            settings.flowSettings.putString("account_id", yard.id.toString())
            val viewModel = viewModel(Tickets(open()))
            // The gate keeps the print waiting on its line items, so the progress message can be
            // seen.
            linesGate = CompletableDeferred()
            viewModel.printTicket()
            // A second print while the first is in progress adds no second message.
            viewModel.printTicket()
            val progress = viewModel.state.value.messages.single()!!
            // The progress snackbar's action cancels the print, and `printing` goes back to false.
            progress.action!!.action(progress)
            assertEquals(false, viewModel.state.first { it.messages.isEmpty() }.printing)
            viewModel.printTicket()
            // Releasing the lines lets the third print reach the printer lookup, which fails
            // because no receipt printer is set.
            linesGate!!.complete(Unit)
            val error = viewModel.state.first { it.messages.singleOrNull()?.isError == true }.messages.single()!!
            assertEquals(SnackbarText.Plain("Print error: No receipt printer set up"), error.text)
            assertEquals(SnackbarMessageDuration.Indefinite, error.duration)
            assertEquals(true, error.isError)

            // The receipt printer is set to the StarPrinterStub port, so the retry can print.
            settings.setPrinter("printer", PrinterDriver.StarMicronics, receipts.port)
            // A fresh gate holds the retry partway, so the progress message that replaces the
            // error can be checked.
            linesGate = CompletableDeferred()
            error.action!!.action(error)
            // The error has been replaced by a single progress message.
            assertEquals(listOf(SnackbarText.Plain("Printing ticket…")), viewModel.state.value.messages.map { it!!.text })
            linesGate!!.complete(Unit)
            assertEquals(false, viewModel.state.first { it.messages.isEmpty() }.printing)
            // Once released, the retry finishes printing and the printer receives a job.
            assertNotNull(receipts.jobs.poll(5, TimeUnit.SECONDS))
        }
    }
}
