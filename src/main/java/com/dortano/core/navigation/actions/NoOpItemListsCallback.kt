/*
 * Accepts both stacks and does nothing, so a change has no effect here.
 */
package com.dortano.core.navigation.actions

class NoOpItemListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
