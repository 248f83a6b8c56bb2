/*
 * Removes the first entry equal to ticket and appends ticket, so it ends last.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceTicket(private val ticket: SharedConfig.Ticket) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - ticket + ticket
}
