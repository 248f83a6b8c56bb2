package com.dortano.core.model

/** A postal address; any line may be missing. */
data class Address(
    val address1: String?,
    val address2: String?,
    val town: String?,
    val region: String?,
    val postcode: String?,
    val country: String?,
)
