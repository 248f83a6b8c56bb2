package com.dortano.core.domain.usecase

import com.dortano.core.leads.check.CustomerCheckState
import com.dortano.core.model.TicketCustomer

/** Checks a ticket's customer with the leads (online reporting) service. Supplied by the app. */
interface ConfigStore {
    suspend fun checkCustomer(customer: TicketCustomer): CustomerCheckState
}
