/*
 * Removes the last entry, but returns stacks of size zero or one unchanged.
 */
package com.dortano.core.navigation.actions

object DropLastIfMultipleAlt : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = if (stack.size > 1) stack.dropLast(1) else stack
}
