package com.dortano.core.model

import kotlinx.datetime.LocalDate
import java.util.UUID

/** The ticket search's fields; a null field does not filter. */
data class TicketFilter(
    val number: String?,
    val customerId: CustomerId?,
    val customerName: String?,
    val businessClientId: BusinessClientId?,
    val vehicleId: VehicleId?,
    val licensePlate: String?,
    val categoryId: CategoryId?,
    val commodityId: CommodityId?,
    val employeeId: UUID?,
    val note: String?,
    val from: LocalDate?,
    val to: LocalDate?,
    val minNetWeight: Double?,
    val maxNetWeight: Double?,
)
