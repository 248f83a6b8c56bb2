/*
 * Callback that turns a business client id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenBusinessClientDetail(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {

    /**
     * The id goes into SharedConfig.BusinessClient under BusinessClientDetailChild, and a fresh
     * BusinessClientDetailReducer is made per call.
     */
    override fun invoke(id: BusinessClientId) {
        root.router.navigate(
            BusinessClientDetailChild(
                SharedConfig.BusinessClient(clientId = id)
            ),
            BusinessClientDetailReducer(),
        )
    }
}
