/*
 * Lets a collector of customers consume tickets by forwarding each ticket's customer, or null when
 * the ticket itself is null.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketCustomer
import kotlinx.coroutines.flow.FlowCollector

class TicketCustomerCollector(private val collector: FlowCollector<TicketCustomer?>) :
    FlowCollector<Ticket?> {
    override suspend fun emit(value: Ticket?) {
        collector.emit(value?.customer)
    }
}
