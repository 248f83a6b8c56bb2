/*
 * Removes the last element only when more than one is present: [a, b] gives [a], while [a] and []
 * come back unchanged.
 */
package com.dortano.core.navigation.listedit

object TrimLastWhenMore : (List<Any>) -> List<Any> {
    override fun invoke(list: List<Any>): List<Any> {
        val result = list
            ?.takeIf { it.size > 1 }
            ?.dropLast(1)

        return if (result != null) result else list
    }
}
