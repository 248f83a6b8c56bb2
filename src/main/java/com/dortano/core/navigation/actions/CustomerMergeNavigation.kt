/*
 * Pushes a customer merge entry that pairs the customer from the injected config with the customer
 * id passed at call time.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class CustomerMergeNavigation(
    private val root: RootComponent,
    private val config: SharedConfig,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.push(
            SharedConfig.CustomerMerge(
                (config as SharedConfig.CustomerView).customerId,
                customerId,
            ),
        )
    }
}
