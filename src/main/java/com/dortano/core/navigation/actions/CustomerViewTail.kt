/*
 * Rewrites the whole stack in a single navigate call.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.navigate
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class CustomerViewTail(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        // Replaces the two topmost entries with the customer view
        root.stack.navigate {
            // For example, [A, B, C] becomes [A, CustomerView(id)], and a single-entry stack
            // becomes just the view, so the list is never empty.
            it.dropLast(2) + SharedConfig.CustomerView(customerId)
        }
    }
}
