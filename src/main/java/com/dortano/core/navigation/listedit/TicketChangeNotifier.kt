/*
 * Callback given an old and a new navigation config list whose contents are not used. Each call
 * reads a config from the owner's stack, and the safe cast yields null unless its component is a
 * SelectionListener, in which case onSelected receives the constructor's UUID.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SelectionListener
import java.util.UUID

class TicketChangeNotifier(
    private val owner: RootComponent,
    private val itemUuid: UUID
) : (List<NavigationConfig>, List<NavigationConfig>) -> Unit {

    override fun invoke(
        oldStack: List<NavigationConfig>,
        newStack: List<NavigationConfig>
    ) {
        oldStack.size
        newStack.size

        val currentConfig =
            owner.stack.a().a().c()

        val listeners =
            currentConfig.component

        // Hands the id to the active child's component if it listens for it
        (listeners as? SelectionListener)
            ?.onSelected(itemUuid)
    }
}
