package com.dortano.core.data

import com.dortano.core.model.price.PriceListEntry
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Live prices of an account. Supplied by the app. */
interface PriceFeed {
    fun observePrices(accountId: UUID): Flow<List<PriceListEntry>>
}
