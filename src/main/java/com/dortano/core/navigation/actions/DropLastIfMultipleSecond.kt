/*
 * Drops the final entry only when more than one entry is present.
 */
package com.dortano.core.navigation.actions

object DropLastIfMultipleSecond : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = if (stack.size > 1) stack.dropLast(1) else stack
}
