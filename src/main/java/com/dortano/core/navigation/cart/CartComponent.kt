/*
 * Exposes a user's items, payments, commodity summary and ledger balance as flows, derives a
 * running total from them, and sends the cart to the ledger. Items and payments are state flows
 * that start at null, and submit waits for their first non-null values. The idle flag allows only
 * one submission at a time. Events and messages are lists that consumers drain by calling the
 * matching remove method.
 */
package com.dortano.core.navigation.cart

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.core.data.BolRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.data.ItemRepository
import com.dortano.core.data.TransactionRepository
import com.dortano.core.model.NavigationEvent
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CartComponent(
    commodityRepository: CommodityRepository,
    bolRepository: BolRepository,
    itemRepository: ItemRepository,
    private val ledger: TransactionRepository,
    private val accountId: UUID,
    private val deviceId: UUID,
    private val userId: UUID,
) : BaseViewModel() {
    // True while no submission is running.
    private val idle = MutableStateFlow(true)
    /**
     * Becomes false when submit wins the compareAndSet, and true again after the ledger call
     * returns.
     */
    val isIdle: StateFlow<Boolean> = idle

    /**
     * Eager sharing starts collection when the component is built, so null means nothing has been
     * emitted yet, which is different from an empty list.
     */
    val items = itemRepository
        .observeItems(userId)
        .stateIn(scope, SharingStarted.Eagerly, null)
    val payments = bolRepository
        .observeBols(userId)
        .stateIn(scope, SharingStarted.Eagerly, null)
    val summary = commodityRepository
        .observeSummary(userId)
    /**
     * Left as a plain flow, so each collector, including total, runs its own subscription.
     */
    val balance = ledger
        .observeBalance(userId)
    // Balance plus item totals, minus payments; missing values count as zero.
    val total = combine(items, payments, balance) { items, payments, balance ->
        (balance?.amount() ?: BigDecimal.ZERO)
            .plus(items?.map { it.total() }?.fold(BigDecimal.ZERO) { sum, value -> sum + value } ?: BigDecimal.ZERO)
            .minus(payments?.map { it.amount() }?.fold(BigDecimal.ZERO) { sum, value -> sum + value } ?: BigDecimal.ZERO)
    }

    fun submit(amount: BigDecimal, note: String) {
        // A call made while another submission is running is dropped, not queued.
        if (idle.compareAndSet(true, false)) scope.launch {
            ledger.submit(
                accountId = accountId,
                userId = userId,
                items = items.filterNotNull().first(),
                payments = payments.filterNotNull().first(),
                amount = amount,
                note = note.ifBlank { null },
                deviceId = deviceId,
            )
            idle.value = true
        }
    }

    private val events = MutableStateFlow(emptyList<CartEvent>())
    val events_ = events.asStateFlow()
    fun removeEvent(event: CartEvent) {
        // Removes every entry equal to event, so a single call clears all NavigateBack entries at
        // once.
        events.update { list -> list.filter { it != event } }
    }

    private val messages = MutableStateFlow(emptyList<NavigationEvent>())
    val messages_ = messages.asStateFlow()
    fun removeMessage(message: NavigationEvent) {
        messages.update { list -> list.filter { it != message } }
    }
}
