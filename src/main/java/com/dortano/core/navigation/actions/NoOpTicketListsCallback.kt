/*
 * Receives the old and new stacks and ignores both lists entirely.
 */
package com.dortano.core.navigation.actions

class NoOpTicketListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
