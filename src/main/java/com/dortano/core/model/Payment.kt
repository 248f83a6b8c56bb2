package com.dortano.core.model

import com.dortano.core.common.value.Money

/** A payment made on a ticket. */
data class Payment(val method: PaymentMethod, val amount: Money)
