package com.dortano.core.navigation.businessclient

/** The business client form's fields as text; a new client starts empty and active. */
data class BusinessClientFormState(
    val name: String = "",
    val contactName: String = "",
    val email: String = "",
    val phone: String = "",
    val vatNumber: String = "",
    val address1: String = "",
    val address2: String = "",
    val town: String = "",
    val region: String = "",
    val postcode: String = "",
    val country: String = "",
    val isActive: Boolean = true,
    val isPreferred: Boolean = false,
    val isTaxable: Boolean = false,
)
