package com.dortano.core.data

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID

/** Adds prices to a price list. Supplied by the app. */
interface PriceWriter {
    suspend fun addPrice(accountId: UUID, storeId: UUID, priceListId: UUID, productId: UUID, price: BigDecimal?)
}
