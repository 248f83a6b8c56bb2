/*
 * Bill of lading data: number, optional parties, date and seal, cargo lines.
 */
package com.dortano.core.model

import kotlinx.datetime.LocalDate

data class BillOfLading(
    val number: String,
    val consignee: Consignee?,
    val carrier: Carrier?,
    val shippingDate: LocalDate?,
    val sealNumber: String?,
    val cargo: List<Cargo>,
)
