package com.dortano.core.model

import kotlinx.datetime.LocalDate

/** Licence data of a customer scanned at the ticket screen, used to find or create the customer. */
data class CustomerDetails(
    val licenseNumber: String,
    val firstName: String,
    val lastName: String,
    val companyName: String?,
    val licenseState: String?,
    val address: String?,
    val city: String?,
    val state: String?,
    val zipCode: String?,
    val phone: String?,
    val gender: String?,
    val birthDate: LocalDate?,
)
