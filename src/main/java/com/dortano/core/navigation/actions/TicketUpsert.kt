/*
 * Pushes a new ticket entry for the id on every call, without looking for an existing ticket entry
 * in the stack.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.SharedConfig

internal class TicketUpsert(
    private val root: RootComponent,
) : (TicketId) -> Unit {
    override fun invoke(ticketId: TicketId) {
        root.stack.push(SharedConfig.Ticket(ticketId))
    }
}
