/*
 * Reads one account and saves its full settings, each setting passed to updateAccount as its own
 * parameter rather than as a single object.
 */
package com.dortano.core.data

import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountResult
import com.dortano.core.model.Address
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID

/** Account data, from the server or the local cache. Supplied by the app. */
interface AccountRepository {
    suspend fun getAccount(accountId: AccountId): AccountResult

    /**
     * Only the rounding interval and the three leads login fields may be null; the other settings,
     * including leadsAutoSubmit, must always be given.
     */
    suspend fun updateAccount(
        accountUser: UUID,
        accountId: UUID,
        accountName: String,
        accountPhoneNumber: String,
        accountEmail: String,
        accountLocation: Address,
        accountRoundingInterval: BigDecimal?,
        accountSignatureMessage: String,
        accountLeadsUsername: String?,
        accountLeadsPassword: String?,
        accountLeadsStoreId: Int?,
        accountLeadsAutoSubmit: Boolean,
    )
}
