package com.dortano.core.common.value

import java.math.BigDecimal
import java.math.RoundingMode

/** Texts of amounts as documents print them: money in cents, prices to 4 places, both with the currency code. */
object MoneyFormatter {
    fun format(value: Price, currency: String): String = "${format(value.value)} $currency"

    fun format(value: Money, currency: String): String =
        "${BigDecimal.valueOf(value.value, 4).setScale(2, RoundingMode.HALF_EVEN).toPlainString()} $currency"

    fun format(weight: Weight?): String = com.dortano.core.common.value.format(weight)
}

fun Money.format(currency: String): String = MoneyFormatter.format(this, currency)
