package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

/** A user's running balance. Supplied by the app. */
interface CartBalance {
    fun amount(): BigDecimal
}
