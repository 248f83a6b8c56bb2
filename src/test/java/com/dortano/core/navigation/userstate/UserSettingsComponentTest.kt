/*
 * Checks UserListComponent and UserSettingsComponent against an in-memory UserRepository and
 * picture repository that append each call's arguments to calls. createUser answers with the
 * mutable `created` result, then suspends on the `creating` deferred. A test can therefore hold a
 * save in flight by swapping in an incomplete deferred.
 */
package com.dortano.core.navigation.userstate

import com.dortano.core.data.UserRepository
import com.dortano.core.files.pictures.UserPictureRepository
import com.dortano.core.model.ApiResult
import com.dortano.core.model.FileKey
import com.dortano.core.model.User
import com.dortano.core.model.UserId
import com.dortano.core.model.UserRole
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.shared.SnackbarText
import com.dortano.core.navigation.userlist.UserListComponent
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserSettingsComponentTest : ScreenTest() {
    private val company = UUID(0, 1)
    private val jim = UUID(0, 3)
    private val user = User("Jim", "jim@x", "", null, null, setOf("admin"), null)
    /**
     * Argument lists of the repository calls, in call order.
     */
    private val calls = mutableListOf<List<Any?>>()
    private var created: ApiResult<UserId?> = ApiResult.Failure("Email taken")
    /**
     * Starts already completed, so createUser returns at once until a test replaces it.
     */
    private var creating = CompletableDeferred(Unit)
    private val users = object : UserRepository {
        override fun userFlow(userId: UUID) = flowOf(listOf(user))
        override suspend fun findUser(id: UUID) = user.takeIf { id == jim }
        override suspend fun updateUser(id: UUID, name: String, email: String, license: String?, businessClientId: UUID, roles: Set<UserRole>) {
            // Records the id, name, license, business client id and roles; the email is not
            // recorded.
            calls += listOf(id, name, license, businessClientId, roles)
        }
        override suspend fun createUser(companyId: UUID, email: String, password: String, name: String, license: String?, roles: Set<UserRole>) =
            created.also { calls += listOf(companyId, email, password); creating.await() }
    }
    /**
     * With a null id, save creates a user. Company is the owner for picture saves, and UUID(0, 2)
     * becomes the business client id of updates.
     */
    private fun component(id: UUID?) = UserSettingsComponent(users, object : UserPictureRepository {
        override suspend fun savePicture(ownerId: UUID, userId: UUID, key: FileKey) { calls += listOf(ownerId, userId, key) }
    }, company, UUID(0, 2), id)

    @Test
    fun `a company's users list, and a user's roles, details and picture save`() = runTest {
        assertEquals(listOf(user), UserListComponent(users, company).userFlow.first())
        val component = component(jim)
        // State comes from findUser, which knows only jim.
        assertEquals(UserState(jim, "jim@x", "", "Jim", "", setOf("admin")), component.state.value)
        component.setRole("weigher", true)
        // Adding weigher and removing admin leaves weigher as the only role.
        component.setRole("admin", false)
        component.setFile(FileKey("jim.jpg"))

        component.save()
        // The update comes first, with a null license; then the picture is saved with company as
        // owner and jim as user.
        assertEquals(listOf(listOf(jim, "Jim", null, UUID(0, 2), setOf("weigher")), listOf(company, jim, FileKey("jim.jpg"))), calls)
        assertEquals(SnackbarText.Plain("User updated"), component.messages.value.single().text)
    }

    @Test
    fun `a failed create shows the error, one save runs at a time, success keeps the id`() = runTest {
        val component = component(null)
        component.setState(UserState(email = "ann@x", password = "pw", name = "Ann"))
        component.setFile(FileKey("ann.jpg"))
        component.save()
        val error = component.messages.value.single()
        assertEquals(SnackbarText.Error("Email taken") to true, error.text to error.isError)

        created = ApiResult.Success(UserId(UUID(0, 4)))
        creating = CompletableDeferred()
        component.save()
        // The first save is suspended in createUser. The second adds no call: below, calls holds
        // only one create entry from these two saves.
        component.save()
        assertEquals(false, component.canSave.value)
        creating.complete(Unit)
        // The two entries are the failed create and the one successful create, and the returned id
        // is kept in state.
        assertEquals(List(2) { listOf(company, "ann@x", "pw") } to UUID(0, 4), calls to component.state.value.id)
        assertEquals(SnackbarText.Plain("User created"), component.messages.value.last().text)
    }
}
