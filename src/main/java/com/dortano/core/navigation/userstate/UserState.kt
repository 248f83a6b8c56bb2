/*
 * Holds a user's id, credentials, name, weighmaster license and roles, each defaulting to empty.
 */
package com.dortano.core.navigation.userstate

import java.util.UUID

data class UserState(
    val id: UUID? = null,
    val email: String = "",
    val password: String = "",
    val name: String = "",
    val weighmasterLicense: String = "",
    val roles: Set<String> = emptySet()
)
