package com.dortano.core.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID

/**
 * A customer account of the service, with its contact details, receipt settings and leads
 * (online reporting) login. [currency] is the currency code amounts are printed in.
 */
data class Account(
    val id: UUID,
    val name: String,
    val address: Address,
    val phoneNumber: String?,
    val email: String?,
    val signatureMessage: String?,
    val leadsUsername: String?,
    val leadsPassword: String?,
    val roundingInterval: BigDecimal?,
    val leadsStoreId: Int?,
    val leadsAutoSubmit: Boolean,
    val currency: String,
)
