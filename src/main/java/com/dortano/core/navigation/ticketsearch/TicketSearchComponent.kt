/*
 * A Decompose component for ticket search that delegates context behavior to the given
 * ComponentContext. It exposes its view model and the nested customer search, and hands navigation
 * events to callbacks supplied by the caller.
 */
package com.dortano.core.navigation.ticketsearch

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.CustomerId
import com.dortano.core.model.TicketId
import com.dortano.core.navigation.customersearch.CustomerSearchComponent
import com.dortano.core.navigation.shared.CustomerNavigation
import java.util.UUID

class TicketSearchComponent(
    context: ComponentContext,
    val viewModel: TicketSearchViewModel,
    val customerSearch: CustomerSearchComponent,
    val onTicketOpened: (TicketId) -> Unit,
    val onBack: () -> Unit,
    val onCustomerSelected: (CustomerId) -> Unit
): ComponentContext by context, CustomerNavigation {
    /**
     * Wraps the raw UUID in CustomerId before forwarding, so callers receive a typed id.
     */
    override fun selectCustomer(id: UUID) {
        onCustomerSelected(CustomerId(id))
    }
}
