package com.dortano.core.data

import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountResult

/** Account data, from the server or the local cache. Supplied by the app. */
interface AccountRepository {
    suspend fun getAccount(accountId: AccountId): AccountResult
}
