/*
 * Pops the top entry; the completion callback ignores its success flag, so the id is sent into the
 * channel even when nothing was popped.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.BusinessClientId

internal class BusinessClientSelection(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {
    override fun invoke(businessClientId: BusinessClientId) {
        root.stack.pop { root.channel?.trySend(businessClientId) }
    }
}
