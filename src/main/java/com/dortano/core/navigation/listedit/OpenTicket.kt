/*
 * Callback that turns a ticket id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenTicket(
    private val root: RootComponent,
) : (TicketId) -> Unit {

    /**
     * The id becomes ticketId of SharedConfig.Ticket, and TicketReducer is created fresh each
     * call.
     */
    override fun invoke(id: TicketId) {
        root.router.navigate(
            TicketChild(
                SharedConfig.Ticket(ticketId = id)
            ),
            TicketReducer(),
        )
    }
}
