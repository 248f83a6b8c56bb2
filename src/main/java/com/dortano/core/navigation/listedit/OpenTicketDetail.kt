/*
 * Callback that turns a ticket id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenTicketDetail(
    private val root: RootComponent,
) : (TicketId) -> Unit {

    /**
     * This builds the same SharedConfig.Ticket as OpenTicket, but under TicketDetailChild with
     * TicketDetailReducer.
     */
    override fun invoke(id: TicketId) {
        root.router.navigate(
            TicketDetailChild(
                SharedConfig.Ticket(ticketId = id)
            ),
            TicketDetailReducer(),
        )
    }
}
