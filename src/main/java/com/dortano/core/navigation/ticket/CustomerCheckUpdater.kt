/*
 * Runs a customer check: sets customerCheck to Checking in the view model's mutable state,
 * suspends on configStore.checkCustomer, then stores the returned state.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.leads.check.CustomerCheckState
import com.dortano.core.model.TicketCustomer
import kotlinx.coroutines.flow.update

internal class CustomerCheckUpdater(private val store: TicketViewModel) : suspend (TicketCustomer?) -> Unit {
    override suspend fun invoke(customer: TicketCustomer?) {
        // A null customer leaves the state unchanged and starts no check.
        customer ?: return
        val state = store.mutableState
        state.update { it.copy(customerCheck = CustomerCheckState.Checking) }
        val result = store.configStore.checkCustomer(customer)
        state.update { it.copy(customerCheck = result) }
    }
}
