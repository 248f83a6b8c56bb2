/*
 * Moves the category to the end. minus drops only its first equal occurrence and plus appends it,
 * so [A, C, B] becomes [A, B, C].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCategory(
    private val category: SharedConfig.Category
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem>{
    override fun invoke(items: List<SharedConfig.ListItem>): List<SharedConfig.ListItem> {
        return items
            .minus (category)
            .plus(category)
    }
}
