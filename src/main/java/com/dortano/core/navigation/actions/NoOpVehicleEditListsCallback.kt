/*
 * Accepts the old and new stacks and leaves them and all state unchanged.
 */
package com.dortano.core.navigation.actions

class NoOpVehicleEditListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
