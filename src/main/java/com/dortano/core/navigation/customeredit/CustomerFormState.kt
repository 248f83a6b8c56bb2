package com.dortano.core.navigation.customeredit

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

/** The customer form's fields as text; [createdAt] is set for a stored customer. */
data class CustomerFormState(
    val name: String = "",
    val licenseNumber: String = "",
    val documentNumber: String = "",
    val address1: String = "",
    val address2: String = "",
    val town: String = "",
    val region: String = "",
    val postcode: String = "",
    val country: String = "",
    val phone: String = "",
    val email: String = "",
    val licenseExpiry: LocalDate? = null,
    val dateOfBirth: LocalDate? = null,
    val createdAt: Instant? = null,
)
