/*
 * Adds a customer view entry for the id with push, growing the stack by one rather than swapping
 * out the current top.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class CustomerViewReplacement(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.push(SharedConfig.CustomerView(customerId))
    }
}
