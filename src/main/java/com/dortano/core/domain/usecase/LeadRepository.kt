package com.dortano.core.domain.usecase

import com.dortano.core.model.TicketId
import java.util.UUID

/** The leads (online reporting) service; each call returns the service's answer. Supplied by the app. */
interface LeadRepository {
    suspend fun submit(ticketId: UUID, employeeId: UUID): String?
    suspend fun fetchLead(ticketId: TicketId, storeId: UUID): String?
}
