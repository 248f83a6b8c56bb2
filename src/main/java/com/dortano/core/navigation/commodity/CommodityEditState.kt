package com.dortano.core.navigation.commodity

import com.dortano.core.model.Category
import com.dortano.core.model.CommodityId
import com.dortano.core.model.NavigationEvent
import com.dortano.core.model.weight.WeightUnit
import java.util.UUID

/**
 * The commodity edit screen's choices besides the text fields, the categories to pick from, the
 * events for the host, and the save's progress and name error.
 */
data class CommodityEditState(
    val commodityId: CommodityId?,
    val isLoaded: Boolean,
    val categoryId: UUID?,
    val unit: WeightUnit,
    val isVehicle: Boolean,
    val isPurchasable: Boolean,
    val isSellable: Boolean,
    val categories: List<Category>,
    val navigationStack: List<NavigationEvent>,
    val isSaving: Boolean = false,
    val isFinished: Boolean = false,
    val nameError: String? = null,
)
