/*
 * Moves the ticket to the end. minus drops only its first equal occurrence and plus appends it, so
 * [T, X] becomes [X, T].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceTicket(
    private val ticket: SharedConfig.Ticket
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem>{
    override fun invoke(items: List<SharedConfig.ListItem>): List<SharedConfig.ListItem> {
        return items
            .minus (ticket)
            .plus(ticket)
    }
}
