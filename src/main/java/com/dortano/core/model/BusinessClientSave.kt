package com.dortano.core.model

import java.util.UUID

/** A business client as the edit form saves it. */
data class BusinessClientSave(
    val id: BusinessClientId,
    val accountId: UUID,
    val name: String,
    val contactName: String,
    val email: String,
    val phone: String,
    val vatNumber: String,
    val address1: String,
    val address2: String,
    val town: String,
    val region: String,
    val postcode: String,
    val country: String,
    val isActive: Boolean,
    val isPreferred: Boolean,
    val isTaxable: Boolean,
)
