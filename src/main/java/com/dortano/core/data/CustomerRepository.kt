package com.dortano.core.data

import com.dortano.core.model.Account
import java.util.UUID

/** The store's account settings as the ticket screen reads them. Supplied by the app. */
interface CustomerRepository {
    suspend fun getConfig(storeId: UUID): Account
}
