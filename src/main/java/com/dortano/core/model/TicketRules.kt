package com.dortano.core.model

/** Rules on what may be done with a ticket. */
object TicketRules {
    /** Only an open ticket may be edited; a missing one may not. */
    fun isEditable(ticket: Ticket?): Boolean = ticket?.status == TicketStatus.OPEN
}
