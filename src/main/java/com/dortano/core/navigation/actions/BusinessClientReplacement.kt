package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.replaceCurrent
import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SharedConfig

internal class BusinessClientReplacement(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {
    override fun invoke(businessClientId: BusinessClientId) {
        // Replaces the entry on top with the business client entry; back does not return to it.
        root.stack.replaceCurrent(SharedConfig.BusinessClient(businessClientId))
    }
}
