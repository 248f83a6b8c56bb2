package com.dortano.core.navigation.userlist

import com.dortano.core.data.UserRepository
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID

/**
 * Private constructor, so instances are built only from within this class.
 */
class UserListComponent private constructor(
    private val repo: UserRepository,
    private val userId: UUID
): BaseViewModel() {

    val userFlow = repo.userFlow(userId)
}
