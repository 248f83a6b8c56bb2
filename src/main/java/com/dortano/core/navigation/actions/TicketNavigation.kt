/*
 * Pushes a ticket entry for the ticket id onto the root stack, so back returns to the entry
 * beneath.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class TicketNavigation(
    private val root: RootComponent,
) : (TicketId) -> Unit {
    override fun invoke(ticketId: TicketId) {
        root.stack.push(SharedConfig.Ticket(ticketId))
    }
}
