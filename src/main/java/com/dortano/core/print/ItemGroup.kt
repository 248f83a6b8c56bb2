package com.dortano.core.print

import com.dortano.core.common.value.Money
import com.dortano.core.common.value.Weight
import com.dortano.core.common.value.format
import com.dortano.core.model.Item
import com.dortano.core.model.ItemType
import com.dortano.core.model.weight.WeightUnit

/** Commodity items of one name and weight unit, their net weights and amounts summed. */
data class ItemGroup(val name: String?, val weight: Weight, val measure: WeightUnit?, val amount: Money)

/** The commodity items grouped by description and weight unit, in order of first appearance. */
fun List<Item>.groupItems(): List<ItemGroup> =
    filter { it.type == ItemType.COMMODITY }
        .groupBy { it.description to it.pricingUnit?.unitOfMeasure }
        .map { (key, items) ->
            ItemGroup(
                name = key.first,
                weight = items.fold(Weight.ZERO) { sum, item -> sum + item.netWeight },
                measure = key.second,
                amount = items.fold(Money.zero) { sum, item -> sum + item.amount },
            )
        }

/** The total weight per unit; weights in different units are not added together. */
fun List<ItemGroup>.totalsByUnit(): Map<WeightUnit?, Weight> =
    groupBy { it.measure }.mapValues { (_, groups) -> groups.fold(Weight.ZERO) { sum, group -> sum + group.weight } }

/** The unit's abbreviation; "??" when the items carry none. */
val WeightUnit?.unitLabel: String get() = this?.abbreviation ?: "??"

fun Weight.formatWeight(unit: WeightUnit?): String = "${format(this)} ${unit.unitLabel}"
