package com.dortano.core.model

import com.dortano.core.common.value.Money

object TicketUtil {
    /** The number printed on the ticket; null until the ticket has one. */
    fun displayNumber(ticket: Ticket): String? = ticket.number?.toString()

    /** The sum of the item amounts, rounding adjustments included. */
    fun total(ticket: Ticket): Money = ticket.items.fold(Money.zero) { sum, item -> sum + item.amount }
}
