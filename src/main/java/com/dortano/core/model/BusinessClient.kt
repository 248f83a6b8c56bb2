package com.dortano.core.model

/** A business the account trades with, as stored. */
data class BusinessClient(
    val id: BusinessClientId,
    val name: String,
    val contactName: String?,
    val email: String?,
    val phone: String?,
    val vatNumber: String?,
    val address: Address,
    val isActive: Boolean,
    val isPreferred: Boolean,
    val isTaxable: Boolean,
)
