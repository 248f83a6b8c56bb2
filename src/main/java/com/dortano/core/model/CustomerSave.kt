package com.dortano.core.model

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import java.util.UUID

/** A customer as it is saved, from the customer edit form or from scanned licence data. */
data class CustomerSave(
    val id: CustomerId,
    val ownerId: UUID,
    val licenseNumber: String?,
    val name: String,
    val documentNumber: String? = null,
    val dateOfBirth: LocalDate? = null,
    val licenseExpiry: LocalDate? = null,
    val address1: String? = null,
    val address2: String? = null,
    val town: String? = null,
    val region: String? = null,
    val postcode: String? = null,
    val country: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val flagged: Boolean = false,
    val note: String? = null,
    val createdAt: Instant,
    val updatedAt: Instant? = null,
    val companyName: String? = null,
    val licenseState: String? = null,
    val gender: String? = null,
)
