package com.dortano.core.model

object TicketMapper {
    /** The ticket as an entry of an activity list. */
    fun toSummary(ticket: Ticket) = TicketSummary(ticket.id, TicketUtil.displayNumber(ticket), ticket.date)
}
