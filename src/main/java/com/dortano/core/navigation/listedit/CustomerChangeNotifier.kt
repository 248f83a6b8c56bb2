/*
 * Callback given an old and a new navigation config list whose contents are not used; on each call
 * it reads a config from the owner's stack and passes the constructor's UUID to onChanged when
 * that config's component is a ChangeListener.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.ChangeListener
import java.util.UUID

class CustomerChangeNotifier(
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
