package com.dortano.core.model

import kotlinx.datetime.LocalDate
import java.util.UUID
import kotlin.time.Instant

/** A bill of lading as the shipment screen saves it. */
data class BillOfLadingSave(
    val id: UUID,
    val accountId: UUID,
    val createdAt: Instant,
    val date: LocalDate?,
    val deliveryDate: LocalDate?,
    val carrierId: UUID?,
    val driverId: UUID?,
    val status: BolStatus,
    val notes: String?,
)
