/*
 * Declares the balance and cart calls: a user's balance arrives as a flow that may hold null, and
 * a cart's items, payments, amount, optional note and device are submitted together in one suspend
 * call.
 */
package com.dortano.core.data

import com.dortano.core.model.CartBalance
import com.dortano.core.model.CartItem
import com.dortano.core.model.CartPayment
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** A user's balance and cart submissions. Supplied by the app. */
interface TransactionRepository {
    fun observeBalance(userId: UUID): Flow<CartBalance?>

    suspend fun submit(
        accountId: UUID,
        userId: UUID,
        items: List<CartItem>,
        payments: List<CartPayment>,
        amount: BigDecimal,
        note: String?,
        deviceId: UUID,
    )
}
