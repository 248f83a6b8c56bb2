/*
 * Takes both stacks and does nothing, so callers get no reaction.
 */
package com.dortano.core.navigation.actions

class NoOpVehicleSelectListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
