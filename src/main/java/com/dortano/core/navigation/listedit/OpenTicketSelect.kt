/*
 * Callback that turns a ticket id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenTicketSelect(
    private val root: RootComponent,
) : (TicketId) -> Unit {

    /**
     * The SharedConfig.Ticket is wrapped in ReplaceTicket, paired with a new TicketSelectReducer
     * per call.
     */
    override fun invoke(id: TicketId) {
        root.router.navigate(
            ReplaceTicket(
                SharedConfig.Ticket(ticketId = id)
            ),
            TicketSelectReducer(),
        )
    }
}
