/*
 * Pushes an item edit entry for the given item id onto the root stack; the previous top stays
 * underneath.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.ItemId
import com.dortano.core.navigation.shared.SharedConfig

internal class ItemEditReplacement(
    private val root: RootComponent,
) : (ItemId) -> Unit {
    override fun invoke(itemId: ItemId) {
        root.stack.push(SharedConfig.ItemEdit(itemId))
    }
}
