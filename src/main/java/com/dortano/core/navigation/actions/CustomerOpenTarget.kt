/*
 * Pops the top entry, then sends the customer id into the root's channel; a null channel means
 * nothing is sent.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.CustomerId

internal class CustomerOpenTarget(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.pop { root.channel?.trySend(customerId) }
    }
}
