package com.dortano.core.model

/** A user of an account; [fullName] and [displayName] (nickname) name them as weighmaster. */
data class User(
    val name: String,
    val email: String,
    val fullName: String,
    val displayName: String?,
    val weighmasterLicense: String?,
    val roles: Set<UserRole>?,
    val picture: Picture?,
)
