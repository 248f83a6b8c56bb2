package com.dortano.core.navigation.settings

/** The account settings form's fields as text. */
data class SettingsFormData(
    val name: String = "",
    val address1: String = "",
    val address2: String = "",
    val town: String = "",
    val region: String = "",
    val postcode: String = "",
    val country: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val roundingInterval: String = "",
    val signatureMessage: String = "",
    val leadsUsername: String? = "",
    val leadsPassword: String? = "",
    val leadsStoreId: String? = "",
    val leadsAutoSubmit: Boolean = false,
)
