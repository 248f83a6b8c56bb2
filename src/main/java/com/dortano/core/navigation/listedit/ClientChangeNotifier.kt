/*
 * Callback run with an old and a new navigation config list whose contents play no part: each call
 * reads a config from the owner's stack and, when that config's component is a ChangeListener,
 * calls onChanged with the UUID fixed at construction.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.ChangeListener
import java.util.UUID

class ClientChangeNotifier(
    private val owner: RootComponent,
    private val itemUuid: UUID
) : (List<NavigationConfig>, List<NavigationConfig>) -> Unit {

    override fun invoke(
        oldList: List<NavigationConfig>,
        newList: List<NavigationConfig>
    ) {
        oldList.size
        newList.size


        val config =
            owner.stack.a().a().c()

        val holder =
            config.component

        // Hands the id to the active child's component if it listens for it
        if (holder is ChangeListener) {
            holder.onChanged(itemUuid)
        }
    }
}
