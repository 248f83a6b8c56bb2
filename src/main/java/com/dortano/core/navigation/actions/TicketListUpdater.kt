package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

// Moves the ticket to the end of the list, dropping its earlier occurrence.
class TicketListUpdater(private val ticket: SharedConfig.Ticket) : Function1<List<Any>, List<Any>> {
    override fun invoke(list: List<Any>): List<Any> {
        // Only the first equal item is removed; an absent ticket is simply appended.
        val list2 = list - ticket
        return list2 + ticket
    }
}
