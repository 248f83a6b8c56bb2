/*
 * Callback that turns a customer id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenCustomerEdit(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * The id becomes customerId of SharedConfig.CustomerEdit, and CustomerEditReducer is created
     * fresh each call.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            ReplaceCustomerEdit(
                SharedConfig.CustomerEdit(customerId = id)
            ),
            CustomerEditReducer(),
        )
    }
}
