/*
 * Takes the old and new stacks and performs no work with them.
 */
package com.dortano.core.navigation.actions

class NoOpPackageListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
