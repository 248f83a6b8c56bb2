/*
 * Callback that turns a customer id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenCustomerViewDetail(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * This builds the same SharedConfig.CustomerView as OpenCustomerView but pairs it with
     * CustomerViewDetailChild and CustomerViewDetailReducer.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            CustomerViewDetailChild(
                SharedConfig.CustomerView(customerId = id)
            ),
            CustomerViewDetailReducer(),
        )
    }
}
