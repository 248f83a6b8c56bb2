/*
 * Removes the final element just when the list holds two or more: [a, b] gives [a], while a single
 * element stays.
 */
package com.dortano.core.navigation.listedit

object TrimLastWhenPlural : (List<Any>) -> List<Any> {
    override fun invoke(list: List<Any>): List<Any> {
        val result = list
            ?.takeIf { it.size > 1 }
            ?.dropLast(1)

        return if (result != null) result else list
    }
}
