package com.dortano.core.data

import com.dortano.core.model.User
import java.util.UUID

/** The account's users. Supplied by the app. */
interface UserRepository {
    suspend fun findUser(id: UUID): User?
}
