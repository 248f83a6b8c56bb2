/*
 * Returns the picked customer id by popping the top entry and offering the id to the root's
 * channel without suspending.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.CustomerId

internal class CustomerPickupSelection(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.pop { root.channel?.trySend(customerId) }
    }
}
