package com.dortano.core.model.price

/** A price from [minWeight] up (from any weight when null), as a price formula. */
data class PriceTier(val minWeight: Int?, val formula: String)
