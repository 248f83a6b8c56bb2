package com.dortano.core.model

import kotlinx.datetime.LocalDate

/** Customer details read from a driver's licence barcode; a missing text field is empty. */
data class LicenseDetails(
    val licenseNumber: String,
    val firstName: String,
    val lastName: String,
    val documentNumber: String,
    val address1: String,
    val town: String,
    val region: String,
    val postcode: String,
    val country: String,
    val licenseExpiry: LocalDate?,
    val dateOfBirth: LocalDate?,
)
