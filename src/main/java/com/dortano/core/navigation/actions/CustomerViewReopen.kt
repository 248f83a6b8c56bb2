/*
 * Pushes a fresh customer view entry for the id, so the current top stays beneath it and back
 * returns there.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class CustomerViewReopen(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.push(SharedConfig.CustomerView(customerId))
    }
}
