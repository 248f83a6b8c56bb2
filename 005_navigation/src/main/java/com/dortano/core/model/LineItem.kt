package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal

data class LineItem(val price: BigDecimal?)
