/*
 * Callback that navigates with two customers: the one held in config as source and the invoked id
 * as target.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenCustomerMerge(
    private val root: RootComponent,
    private val config: SharedConfig,
) : (CustomerId) -> Unit {

    /**
     * config must be a SharedConfig.CustomerView or the cast throws ClassCastException; with
     * config customer 7 and id 9, sourceId is 7 and targetId 9.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            CustomerMergeChild(
                SharedConfig.CustomerMerge(
                    sourceId = (config as SharedConfig.CustomerView).customerId,
                    targetId = id,
                )
            ),
            CustomerMergeReducer(),
        )
    }
}
