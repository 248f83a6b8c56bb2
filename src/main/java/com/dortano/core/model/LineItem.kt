package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

/** A priced line of a ticket; [price] is null until the line is priced. */
data class LineItem(val price: BigDecimal?)
