package com.dortano.core.domain.pricelist

import java.util.UUID

/** Which price list a store uses. Supplied by the app. */
interface PriceListRepository {
    suspend fun getPriceListId(accountId: UUID, storeId: UUID): UUID?
}
