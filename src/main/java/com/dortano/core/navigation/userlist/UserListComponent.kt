package com.dortano.core.navigation.userlist

import com.dortano.core.data.UserRepository
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID

/**
 * The users of a company; the app builds it through [UserListFactory].
 */
class UserListComponent constructor(
    private val repo: UserRepository,
    private val userId: UUID
): BaseViewModel() {

    val userFlow = repo.userFlow(userId)
}
