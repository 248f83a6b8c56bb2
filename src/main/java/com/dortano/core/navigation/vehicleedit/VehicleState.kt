package com.dortano.core.navigation.vehicleedit

/** The vehicle form's fields as text. */
data class VehicleState(
    val vin: String = "",
    val description: String = "",
    val color: String = "",
    val licensePlate: String = "",
    val year: String = "",
    val brand: String = "",
    val trailerLicensePlate: String = "",
    val model: String = "",
)
