/*
 * Pushes a business client entry for the given id onto the root stack, so back returns to the
 * previous top entry.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SharedConfig

internal class BusinessClientMove(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {
    override fun invoke(businessClientId: BusinessClientId) {
        root.stack.push(SharedConfig.BusinessClient(businessClientId))
    }
}
