package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

/** A payment (bill) in a user's cart. Supplied by the app. */
interface CartPayment {
    fun amount(): BigDecimal
}
