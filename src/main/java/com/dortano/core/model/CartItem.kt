package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

/** An item in a user's cart. Supplied by the app. */
interface CartItem {
    fun total(): BigDecimal
}
