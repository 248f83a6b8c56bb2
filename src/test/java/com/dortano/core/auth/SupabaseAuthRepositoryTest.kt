package com.dortano.core.auth

import com.dortano.core.common.AppContext
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.Credentials
import com.dortano.core.model.UserId
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toPath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import com.dortano.stubs.SignInServer
import java.nio.file.Path
import java.util.UUID

class SupabaseAuthRepositoryTest {
    private val accountId = UUID.randomUUID()
    private val userId = UUID.randomUUID()
    private val server = SignInServer(listOf(SignInServer.User("ann@example.com", "secret", "$accountId", "$userId", "past_due")))

    @TempDir
    lateinit var dir: Path

    @AfterEach
    fun stop() = server.close()

    private fun signedIn() = runBlocking {
        createAuthRepository(AppContext(server.url, "anon-key", false, dir.toString().toPath(), Dispatchers.IO))
            .also { assertEquals(SignInResult.Success, it.signIn("ann@example.com", "secret")) }
    }

    @Test
    fun `a wrong password fails with the server's reason, the right one authenticates`() = runBlocking {
        val repository = createAuthRepository(AppContext(server.url, "anon-key", false, dir.toString().toPath(), Dispatchers.IO))
        assertEquals(SignInResult.Failure("Invalid login credentials"), repository.signIn("ann@example.com", "wrong"))
        assertEquals(SignInResult.Success, repository.signIn("ann@example.com", "secret"))
        assertTrue(repository.sessionStatus.value is SessionStatus.Authenticated)
    }

    @Test
    fun `credentials come from the access token's app_metadata`() = runBlocking {
        assertEquals(
            Credentials(AccountId(accountId), UserId(userId), AccountStatus.PastDue),
            signedIn().currentCredentials(),
        )
    }

    @Test
    fun `refresh replaces the session and keeps the credentials`() = runBlocking {
        val repository = signedIn()
        val before = repository.sessionStatus.value
        assertTrue(repository.refreshSession())
        assertTrue(repository.sessionStatus.value != before)
        assertEquals(UserId(userId), repository.currentCredentials()?.userId)
    }

    @Test
    fun `a password reset is requested for the given email, a blank one fails`() = runBlocking {
        val repository = signedIn()
        assertTrue(repository.sendPasswordResetEmail("ann@example.com"))
        assertFalse(repository.sendPasswordResetEmail(""))
        assertEquals(listOf("ann@example.com"), server.resetRequests)
    }

    @Test
    fun `sign-out removes the stored session`() = runBlocking {
        val repository = signedIn()
        assertTrue(repository.signOut())
        assertEquals(SessionStatus.NotAuthenticated(isSignOut = true), repository.sessionStatus.value)
        assertNull(repository.currentCredentials())
        assertFalse(repository.refreshSession())
    }
}
