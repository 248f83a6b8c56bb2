/*
 * Moves the commodity to the end. minus removes only the first equal occurrence and plus appends
 * it, so [A, C, B] gives [A, B, C].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCommodity(
    private val commodity: SharedConfig.Commodity
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem>{
    override fun invoke(items: List<SharedConfig.ListItem>): List<SharedConfig.ListItem> {
        return items
            .minus (commodity)
            .plus(commodity)
    }
}
