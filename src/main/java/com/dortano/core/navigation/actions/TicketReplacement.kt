/*
 * Pushes a ticket entry for the id; like TicketNavigation, it adds to the stack and removes no
 * existing entry.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class TicketReplacement(
    private val root: RootComponent,
) : (TicketId) -> Unit {
    override fun invoke(ticketId: TicketId) {
        root.stack.push(SharedConfig.Ticket(ticketId))
    }
}
