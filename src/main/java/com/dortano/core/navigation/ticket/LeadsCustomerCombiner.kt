/*
 * Passes the customer through only while the ticket state has usesLeadsOnline set, and yields null
 * otherwise.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.model.TicketCustomer

internal object LeadsCustomerCombiner : suspend (TicketCustomer?, TicketUiState) -> TicketCustomer? {
    override suspend fun invoke(customer: TicketCustomer?, state: TicketUiState): TicketCustomer? {
        // A null customer stays null in either case.
        return customer.takeIf { state.usesLeadsOnline }
    }
}
