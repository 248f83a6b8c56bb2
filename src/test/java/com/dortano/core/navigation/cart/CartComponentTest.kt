/*
 * Checks that the cart component adds up its total from the account balance, line items and bills,
 * and that it lets only one submission run at once. The fake transaction repository logs each
 * submit call. It then suspends on a deferred that the test controls, so a submission can be held
 * open while further calls are made.
 */
package com.dortano.core.navigation.cart

import com.dortano.core.data.BolRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.data.ItemRepository
import com.dortano.core.data.TransactionRepository
import com.dortano.core.model.CartBalance
import com.dortano.core.model.CartItem
import com.dortano.core.model.CartPayment
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CartComponentTest : ScreenTest() {
    private val ten = BigDecimal.TEN

    @Test
    fun `the total is balance plus items minus bills, and one submission runs at a time`() = runTest {
        val balance = MutableStateFlow<CartBalance?>(null)
        val submitted = mutableListOf<List<Any?>>()
        // Each submit call waits on this deferred, so the first submission stays running until the
        // test completes it.
        val ledger = CompletableDeferred<Unit>()
        val cart = CartComponent(
            object : CommodityRepository by notCalled() { override fun observeSummary(userId: UUID) = emptyFlow<Nothing>() },
            object : BolRepository by notCalled() { override fun observeBols(userId: UUID) = flowOf(listOf(object : CartPayment { override fun amount() = ten })) },
            object : ItemRepository by notCalled() { override fun observeItems(userId: UUID) = flowOf(List(3) { object : CartItem { override fun total() = ten } }) },
            object : TransactionRepository {
                override fun observeBalance(userId: UUID) = balance
                override suspend fun submit(
                    accountId: UUID, userId: UUID, items: List<CartItem>, payments: List<CartPayment>, amount: BigDecimal, note: String?, deviceId: UUID,
                ) {
                    submitted += listOf(userId, items.size, payments.size, amount, note)
                    ledger.await()
                }
            },
            UUID(0, 1), UUID(0, 2), UUID(0, 5),
        )
        // With no balance yet: 0 + 3 items × 10 − 1 bill of 10 = 20.
        assertEquals(ten * 2, cart.total.first())
        balance.value = object : CartBalance { override fun amount() = -ten }
        // A balance of −10 gives −10 + 30 − 10 = 10.
        assertEquals(ten, cart.total.first())

        // A blank note is submitted as null.
        cart.submit(ten, " ")
        cart.submit(ten, "again")
        // The second call came while the first was still waiting on the ledger, so it was not run:
        // only one entry is logged and the cart is not idle.
        assertEquals(listOf(listOf(UUID(0, 5), 3, 1, ten, null)) to false, submitted to cart.isIdle.value)
        ledger.complete(Unit)
        // Once the first submission has finished, a new one runs again.
        cart.submit(ten, "cash")
        assertEquals(2, submitted.size)
    }
}
