/*
 * After a stack change, takes the component reached through root.childStack and, if it is a
 * CustomerNavigation, navigates it to pickupId.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.CustomerNavigation
import java.util.UUID

class NotifyPickupChanged(private val root: RootComponent, private val pickupId: UUID) : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {
        oldStack.size
        newStack.size
        // A null component or one of another type skips the call.
        root.childStack.a().a().c()
            .component()
            ?.let { it as? CustomerNavigation }
            ?.navigateTo(id = pickupId)

    }
}
