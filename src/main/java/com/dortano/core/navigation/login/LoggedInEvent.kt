/*
 * Carries a user id together with the account loaded for it.
 */
package com.dortano.core.navigation.login

import com.dortano.core.model.Account
import com.dortano.core.model.UserId

data class LoggedInEvent(
    val userId: UserId,
    val account: Account,
)
