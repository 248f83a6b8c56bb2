package com.dortano.core.data.util

import com.ionspin.kotlin.bignum.decimal.BigDecimal

object DecimalParsing {
    /** The number in [text], or null when it is blank or not a number. */
    fun parse(text: String): BigDecimal? =
        try {
            if (text.isBlank()) null else BigDecimal.parseString(text.trim())
        } catch (e: ArithmeticException) {
            null
        } catch (e: NumberFormatException) {
            null
        }
}
