package com.dortano.core.model

import java.util.UUID
import kotlin.time.Instant

/**
 * A ticket: what was weighed and bought on one visit. [items] are the weighed lines and rounding
 * adjustments, [lineItems] the lines being edited, [currency] the code its amounts are in.
 */
data class Ticket(
    val id: UUID,
    val number: Long?,
    val date: Instant,
    val status: TicketStatus,
    val customer: TicketCustomer?,
    val driver: Party?,
    val vehicle: Vehicle?,
    val items: List<Item>,
    val lineItems: List<LineItem>,
    val currency: String,
)
