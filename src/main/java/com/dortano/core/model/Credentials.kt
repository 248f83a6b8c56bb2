package com.dortano.core.model

import kotlinx.serialization.Serializable

/** Who is signed in: the account, the user and the account's subscription status, from the access token. */
@Serializable
data class Credentials(
    val accountId: AccountId,
    val userId: UserId,
    val accountStatus: AccountStatus,
)
