package com.dortano.core.model

import com.dortano.core.model.weight.WeightUnit
import java.util.UUID

/** A commodity as stored, with its button look, weight unit and trade flags. */
data class Commodity(
    val name: String,
    val buttonName: String?,
    val textColor: String?,
    val backgroundColor: String?,
    val categoryId: UUID,
    val unit: WeightUnit,
    val isVehicle: Boolean,
    val purchasable: Boolean,
    val sellable: Boolean,
)
