package com.dortano.core.data

import com.dortano.core.model.Customer2
import com.dortano.core.model.CustomerId
import com.dortano.core.model.CustomerSave
import java.util.UUID

/** Customers, for the customer edit screen. Supplied by the app. */
interface CustomerRepository2 {
    suspend fun getCustomer(id: CustomerId): Customer2?
    suspend fun searchCustomers(ownerId: UUID, licenseNumber: String?, name: String?, documentNumber: String?): List<Customer2>
    suspend fun saveCustomer(storeId: UUID, customer: CustomerSave)
}
