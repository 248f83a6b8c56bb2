package com.dortano.core.model

import com.dortano.core.model.weight.WeightUnit

/** The unit a price is per ([abbreviation]), and the weight unit it measures in, if any. */
data class PricingUnit(val abbreviation: String, val unitOfMeasure: WeightUnit?)
