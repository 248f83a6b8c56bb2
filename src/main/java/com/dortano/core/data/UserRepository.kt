/*
 * Declares the calls on an account's users: observing them as a flow, looking one up, updating and
 * creating one. Only creation reports its outcome, as an ApiResult whose success data is a
 * nullable UserId.
 */
package com.dortano.core.data

import com.dortano.core.model.ApiResult
import com.dortano.core.model.User
import com.dortano.core.model.UserId
import com.dortano.core.model.UserRole
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** The account's users. Supplied by the app. */
interface UserRepository {
    fun userFlow(userId: UUID): Flow<List<User>>
    suspend fun findUser(id: UUID): User?
    suspend fun updateUser(id: UUID, name: String, email: String, license: String?, businessClientId: UUID, roles: Set<UserRole>)
    suspend fun createUser(companyId: UUID, email: String, password: String, name: String, license: String?, roles: Set<UserRole>): ApiResult<UserId?>
}
