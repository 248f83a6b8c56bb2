/*
 * Accepts the old and new stacks and does nothing with them.
 */
package com.dortano.core.navigation.actions

class NoOpCommodityListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
