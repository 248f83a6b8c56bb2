/*
 * Callback that rewrites the whole router stack for a customer id instead of sending a prebuilt
 * navigation.
 */
package com.dortano.core.navigation.listedit

import com.arkivanov.decompose.router.stack.navigate
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

// Replaces the last two stack entries with the view of the given customer.
internal class ReplaceTailWithCustomerViewAction(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * Uses Decompose's navigate extension, whose lambda maps the current configuration list to the
     * new one.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate { stack -> replaceTailWithCustomerView(id, stack) }
    }

    /**
     * dropLast(2) on fewer than two entries yields an empty list, so the result always ends with
     * the new CustomerView; for example, [A, B, C] becomes [A, CustomerView(id)].
     */
    private fun replaceTailWithCustomerView(
        newId: CustomerId,
        stack: List<SharedConfig>,
    ): List<SharedConfig> =
        stack.dropLast(2) + SharedConfig.CustomerView(customerId = newId)
}
