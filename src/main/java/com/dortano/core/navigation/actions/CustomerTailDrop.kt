/*
 * Pops the single top entry and, in the pop's completion callback, sends the customer id into the
 * root's channel.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.CustomerId

internal class CustomerTailDrop(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.pop { root.channel?.trySend(customerId) }
    }
}
