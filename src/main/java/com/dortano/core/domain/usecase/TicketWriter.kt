package com.dortano.core.domain.usecase

import com.dortano.core.model.Ticket
import java.util.UUID

/** Saves a ticket. Supplied by the app. */
interface TicketWriter {
    suspend fun save(ticket: Ticket, employeeId: UUID)
}
