/*
 * Accepts the old and new stacks and ignores both of them.
 */
package com.dortano.core.navigation.actions

class NoOpCategoryListsCallback : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {}
}
