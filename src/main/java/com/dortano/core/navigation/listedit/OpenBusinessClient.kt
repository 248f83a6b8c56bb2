/*
 * Callback that turns a business client id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenBusinessClient(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {

    /**
     * Each call builds a new ReplaceBusinessClient and NoOpListPairFour pair, so nothing carries
     * over between ids.
     */
    override fun invoke(id: BusinessClientId) {
        root.router.navigate(
            ReplaceBusinessClient(
                SharedConfig.BusinessClient(clientId = id)
            ),
            NoOpListPairFour(),
        )
    }
}
