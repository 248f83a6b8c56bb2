/*
 * Callback that turns an item id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.ItemId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenItemEdit(
    private val root: RootComponent,
) : (ItemId) -> Unit {

    /**
     * The id becomes itemId of SharedConfig.ItemEdit; ItemEditReducer is new per call.
     */
    override fun invoke(id: ItemId) {
        root.router.navigate(
            ReplaceItemEdit(
                SharedConfig.ItemEdit(itemId = id)
            ),
            ItemEditReducer(),
        )
    }
}
