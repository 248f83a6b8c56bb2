package com.dortano.core.data.util

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.RoundingMode

object DecimalFormatting {
    /** The value as plain digits, rounded half up to [scale] decimals, or with all its digits when [scale] is null. */
    fun format(value: BigDecimal, scale: Int?): String =
        (scale?.let { value.roundToDigitPositionAfterDecimalPoint(it.toLong(), RoundingMode.ROUND_HALF_AWAY_FROM_ZERO) } ?: value)
            .toStringExpanded()
}
