package com.dortano.core.model.price

import com.dortano.core.model.CategoryId
import com.dortano.core.model.weight.WeightUnit

/** The prices of one commodity: one tier per minimum weight, each a price formula. */
data class PriceListEntry(
    val categoryId: CategoryId?,
    val commodityName: String,
    val tiers: List<PriceTier>,
    val weightUnit: WeightUnit,
)
