/*
 * Moves category to the top: [A, C, B] becomes [A, B, C]; if category is missing, it is appended.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCategory(private val category: SharedConfig.Category) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - category + category
}
