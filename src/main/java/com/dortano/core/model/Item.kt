package com.dortano.core.model

import com.dortano.core.common.value.Money
import com.dortano.core.common.value.Price
import com.dortano.core.common.value.Weight
import java.util.UUID
import kotlin.time.Instant

/**
 * One line of a ticket or shipment: a weighed commodity ([ItemType.COMMODITY]) or a rounding
 * adjustment. [ownerId] is the user who weighed it; [amount] is what it comes to.
 */
data class Item(
    val id: UUID,
    val number: String,
    val date: Instant,
    val type: ItemType,
    val ownerId: UserId,
    val description: String?,
    val pricingUnit: PricingUnit?,
    val gross: Weight?,
    val tare: Weight?,
    val netWeight: Weight,
    val contamination: Int?,
    val deduction: Weight?,
    val charge: Money?,
    val unitPrice: Price,
    val amount: Money,
)
