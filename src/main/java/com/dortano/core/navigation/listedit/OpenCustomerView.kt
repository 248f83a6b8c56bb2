/*
 * Callback that turns a customer id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenCustomerView(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * The id fills SharedConfig.CustomerView, and a new NoOpListPairThree goes with it on each
     * call.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            ReplaceCustomerView(
                SharedConfig.CustomerView(customerId = id)
            ),
            NoOpListPairThree(),
        )
    }
}
