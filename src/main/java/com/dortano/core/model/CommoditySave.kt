package com.dortano.core.model

import com.dortano.core.model.weight.WeightUnit
import java.util.UUID

/** A commodity as the edit form saves it. */
data class CommoditySave(
    val commodityId: CommodityId,
    val ownerId: UUID,
    val name: String,
    val buttonName: String?,
    val categoryId: UUID,
    val unit: WeightUnit,
    val isVehicle: Boolean,
    val textColor: String?,
    val backgroundColor: String?,
    val purchasable: Boolean,
    val sellable: Boolean,
)
