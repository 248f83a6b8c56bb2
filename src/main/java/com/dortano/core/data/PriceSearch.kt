package com.dortano.core.data

import com.dortano.core.model.price.PriceListEntry
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Price search. Supplied by the app. */
interface PriceSearch {
    fun search(query: String, categoryId: UUID?, priceListId: UUID?): Flow<List<PriceListEntry>>
}
