/*
 * Takes the old and new stacks and performs no action at all.
 */
package com.dortano.core.navigation.actions

class NoOpCustomerEditListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
