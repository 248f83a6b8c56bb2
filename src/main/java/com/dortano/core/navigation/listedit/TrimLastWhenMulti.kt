/*
 * Drops the last element only if the size exceeds one: [a, b, c] gives [a, b]; one- or
 * zero-element lists return as given.
 */
package com.dortano.core.navigation.listedit

object TrimLastWhenMulti
    : (List<Any>) -> List<Any> {

    override fun invoke(list: List<Any>): List<Any> {

        val result =
            list
                ?.takeIf { it.size > 1 }
                ?.dropLast(1)

        return result
            ?: list
    }
}
