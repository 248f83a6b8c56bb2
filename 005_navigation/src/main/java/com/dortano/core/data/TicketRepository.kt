package com.dortano.core.data

import com.dortano.core.model.Ticket
import kotlin.time.Instant
import kotlin.uuid.Uuid

/** Tickets from the server. Supplied by the app. */
interface TicketRepository {
    /** The tickets of a site dated from [from] (inclusive) to [to] (exclusive). */
    suspend fun findTickets(siteId: Uuid, from: Instant, to: Instant): List<Ticket>
}
