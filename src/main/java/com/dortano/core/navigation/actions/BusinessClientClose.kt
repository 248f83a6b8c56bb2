/*
 * Pops the top stack entry, and only after that pop completes sends the business client id into
 * the root's channel, if one is set.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.BusinessClientId

internal class BusinessClientClose(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {
    override fun invoke(businessClientId: BusinessClientId) {
        root.stack.pop { root.channel?.trySend(businessClientId) }
    }
}
