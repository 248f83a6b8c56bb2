package com.dortano.core.model

import java.util.UUID

/** A vehicle as the edit screen saves it; a blank field is null. */
data class VehicleSave(
    val id: VehicleId,
    val scaleId: UUID,
    val trailerId: UUID?,
    val brand: String?,
    val model: String?,
    val color: String?,
    val licensePlate: String?,
    val vin: String?,
    val description: String?,
    val trailerLicensePlate: String?,
    val year: Int?,
    val url: String?,
)
