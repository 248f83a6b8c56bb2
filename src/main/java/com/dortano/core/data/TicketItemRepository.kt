package com.dortano.core.data

import com.dortano.core.model.Payment
import java.util.UUID

/** The lines of a ticket, as the receipt prints them. Supplied by the app. */
interface TicketItemRepository {
    suspend fun getLineItems(ticketId: UUID): List<Payment>
}
