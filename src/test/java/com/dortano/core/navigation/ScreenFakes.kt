/*
 * Supplies shared scaffolding for screen view model tests: a base class that puts an unconfined
 * test dispatcher on Main around each test and gives it a temporary folder, a ticket repository
 * backed by a fixed set of tickets that records status changes, and a builder for a ticket printer
 * whose receipt printer lookup can be held back. Each fake delegates its other members to
 * notCalled, so any call a test did not expect fails with that member's name.
 */
package com.dortano.core.navigation

import com.dortano.core.data.TicketRepository
import com.dortano.core.data.UserRepository
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.User
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.print.DesktopPrintService
import com.dortano.core.print.DiscoveryService
import com.dortano.core.print.TcpPrinterTransport
import com.dortano.core.print.TicketPrinter
import com.dortano.core.print.yardAccounts
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir

/** The screens run on Main: each test gets a test dispatcher there, and a folder. */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class ScreenTest {
    @TempDir
    lateinit var dir: Path

    /**
     * The unconfined dispatcher runs launched coroutines at once up to their first suspension, so
     * state set by a call can be asserted on the next line; resetMain after each test stops one
     * test's dispatcher leaking into the next.
     */
    @BeforeEach
    fun setMain() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun resetMain() = Dispatchers.resetMain()
}

/** The app's [tickets]; [statuses] keeps each status set. */
class FakeTickets(private vararg val tickets: Ticket) : TicketRepository by notCalled() {
    /**
     * Holds the ticket id, the new status and the employee id for each setStatus call, in call
     * order.
     */
    val statuses = mutableListOf<Triple<UUID, TicketStatus, UUID>>()
    /**
     * Emits one value and completes: the ticket with that id, or null when none matches.
     */
    override fun observeTicket(id: TicketId) = flowOf(tickets.find { it.id == id.value })
    /**
     * Throws NoSuchElementException when no ticket has the id, since it uses first.
     */
    override suspend fun getTicket(id: UUID) = tickets.first { it.id == id }
    override suspend fun setStatus(id: UUID, status: TicketStatus, employeeId: UUID) { statuses += Triple(id, status, employeeId) }
    /**
     * The client id is ignored, so every client owns all the tickets.
     */
    override suspend fun ticketsFor(id: BusinessClientId) = tickets.toList()
}

/** The ticket printer on [settings]; the receipt printer setting is read once [printerRead] completes. */
fun ticketPrinter(settings: PreferenceRepository, printerRead: CompletableDeferred<Unit> = CompletableDeferred(Unit)) = TicketPrinter(
    DesktopPrintService(DiscoveryService(), TcpPrinterTransport()),
    object : PreferenceRepository by settings {
        // Suspends until printerRead completes and then asks the real settings; the default
        // deferred is already complete, so it waits only when a test hands in its own.
        override suspend fun getReceiptPrinter() = printerRead.await().let { settings.getReceiptPrinter() }
    },
    yardAccounts,
    object : UserRepository by notCalled() {
        // Returns the same user whatever id is asked for.
        override suspend fun findUser(id: UUID) = User("Jim", "jim@x", "Jim", null, null, null, null)
    },
    Dispatchers.IO,
)
