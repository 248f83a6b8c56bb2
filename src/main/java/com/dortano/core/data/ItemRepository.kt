package com.dortano.core.data

import com.dortano.core.model.CartItem
import com.dortano.core.model.ItemId
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Ticket and cart items. Supplied by the app. */
interface ItemRepository {
    fun observeItems(userId: UUID): Flow<List<CartItem>>
    suspend fun createItem(storeId: UUID, ticketId: UUID, employeeId: UUID): ItemId
}
