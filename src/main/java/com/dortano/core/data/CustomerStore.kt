package com.dortano.core.data

import com.dortano.core.model.CustomerSave
import com.dortano.core.model.TicketCustomer
import java.util.UUID

/** Customers, for the ticket screen. Supplied by the app. */
interface CustomerStore {
    suspend fun search(storeId: UUID, query: String): List<TicketCustomer>
    suspend fun save(employeeId: UUID, customer: CustomerSave)
}
