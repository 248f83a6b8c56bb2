package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SharedConfig

internal class BusinessClientReplacement(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {
    override fun invoke(businessClientId: BusinessClientId) {
        // Pushes the business client entry; whatever is currently on top stays one step below it.
        root.stack.push(SharedConfig.BusinessClient(businessClientId))
    }
}
