/*
 * Receives the old and new stacks and leaves everything untouched.
 */
package com.dortano.core.navigation.actions

class NoOpCustomerListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
