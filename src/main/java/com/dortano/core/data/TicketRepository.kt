package com.dortano.core.data

import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketFilter
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import java.util.UUID
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

/** Tickets from the server. Supplied by the app. */
interface TicketRepository {
    /** The tickets of a site dated from [from] (inclusive) to [to] (exclusive). */
    suspend fun findTickets(siteId: Uuid, from: Instant, to: Instant): List<Ticket>

    fun observeTicket(id: TicketId): Flow<Ticket?>
    suspend fun getTicket(id: UUID): Ticket
    suspend fun setStatus(id: UUID, status: TicketStatus, employeeId: UUID)
    suspend fun ticketsFor(id: BusinessClientId): List<Ticket>
    suspend fun setCustomer(ticketId: UUID, customerId: UUID, employeeId: UUID)
    suspend fun addLine(ticketId: UUID, itemId: UUID, employeeId: UUID)
    suspend fun removeLine(ticketId: UUID, itemId: UUID, employeeId: UUID)
    suspend fun setNote(id: UUID, note: String, employeeId: UUID)
    /** At most [limit] tickets of [ownerId] matching [filter]. */
    fun searchTickets(ownerId: UUID, filter: TicketFilter, limit: Int): Flow<List<Ticket>>
}
