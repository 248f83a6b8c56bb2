/*
 * Callback run with an old and a new navigation config list whose contents play no part: each call
 * reads a config from the owner's stack and calls onSelected with the constructor's UUID when that
 * config's component is a SelectionListener. Any other component type is skipped without error.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SelectionListener
import java.util.UUID

class PackageChangeNotifier(
    private val owner: RootComponent,
    private val itemUuid: UUID
) : (List<NavigationConfig>, List<NavigationConfig>) -> Unit {

    override fun invoke(
        oldList: List<NavigationConfig>,
        newList: List<NavigationConfig>
    ) {
        oldList.size
        newList.size

        val currentConfig =
            owner.stack.a().a().c()

        val holder =
            currentConfig.component

        // Hands the id to the active child's component if it listens for it
        if (holder is SelectionListener) {
            holder.onSelected(itemUuid)
        }
    }
}
