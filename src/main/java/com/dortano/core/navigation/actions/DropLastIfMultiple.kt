/*
 * Removes the top entry unless the stack holds one or none.
 */
package com.dortano.core.navigation.actions

object DropLastIfMultiple : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = if (stack.size > 1) stack.dropLast(1) else stack
}
