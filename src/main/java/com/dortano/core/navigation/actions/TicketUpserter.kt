/*
 * Keeps at most one entry of the ticket's exact runtime class: all such entries are removed and
 * the given ticket is appended last.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class TicketUpserter(
    private val ticket: SharedConfig.Ticket,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * Field values are not compared, so [Ticket(1), Home] becomes [Home, Ticket(2)], and an empty
     * list yields [Ticket(2)].
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.filterNot { it::class == ticket::class } + ticket
}
