/*
 * Moves the edit to the end. minus drops only the first equal occurrence and plus appends it, so
 * [E, X, Y] becomes [X, Y, E].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceItemEdit(
    private val itemEdit: SharedConfig.ItemEdit
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem>{
    override fun invoke(items: List<SharedConfig.ListItem>): List<SharedConfig.ListItem> {
        return items
            .minus (itemEdit)
            .plus(itemEdit)
    }
}
