package com.dortano.core.data

import com.dortano.core.model.Customer
import com.dortano.core.model.CustomerId
import com.dortano.core.model.CustomerSave
import java.util.UUID

/** Customers, for the customer edit screen. Supplied by the app. */
interface CustomerEditRepository {
    suspend fun getCustomer(id: CustomerId): Customer?
    suspend fun searchCustomers(ownerId: UUID, licenseNumber: String?, name: String?, documentNumber: String?): List<Customer>
    suspend fun saveCustomer(storeId: UUID, customer: CustomerSave)
}
