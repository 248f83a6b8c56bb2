/*
 * Maps a flow of tickets to a flow of their customers. Each collect starts its own upstream
 * collection through a TicketCustomerCollector, and repeated equal customers are all emitted.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketCustomer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TicketCustomerFlow(private val upstream: Flow<Ticket?>) : Flow<TicketCustomer?> {
    override suspend fun collect(collector: FlowCollector<TicketCustomer?>) {
        upstream.collect(TicketCustomerCollector(collector))
    }
}
