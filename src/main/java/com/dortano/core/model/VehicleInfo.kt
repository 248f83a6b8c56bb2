package com.dortano.core.model

/** A stored vehicle's details. */
data class VehicleInfo(
    val vin: String?,
    val description: String?,
    val color: String?,
    val licensePlate: String?,
    val brand: String?,
    val trailerLicensePlate: String?,
    val model: String?,
    val year: Int?,
)
