package com.dortano.core.model

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

/** A stored customer with licence details, as the customer edit screen loads and searches it. */
data class Customer(
    val licenseNumber: String?,
    val name: String?,
    val documentNumber: String?,
    val phone: String?,
    val email: String?,
    val address: Address,
    val licenseExpiry: LocalDate?,
    val dateOfBirth: LocalDate?,
    val createdAt: Instant,
)
