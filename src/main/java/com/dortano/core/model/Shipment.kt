package com.dortano.core.model

import java.util.UUID
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/** A shipment (bill of lading) of [items] to a buyer, moved by [carrier] and [driver]. */
data class Shipment(
    val id: UUID,
    val reference: String,
    val createdAt: Instant,
    val date: LocalDate?,
    val deliveryDate: LocalDate?,
    val carrier: Party?,
    val driver: Party?,
    val status: BolStatus,
    val notes: String?,
    val items: List<Item>,
)
