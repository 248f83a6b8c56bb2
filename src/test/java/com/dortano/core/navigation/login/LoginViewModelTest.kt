/*
 * Checks the login view model against a local sign-in stub server: failed and successful sign-in,
 * a missing account, password resets, sign-out and switching between offline and online mode. Each
 * view model pairs a real auth repository with fakes that log what happens. The account fake
 * answers only for the configured account, the credential store records saves and clears, and
 * offline mode records enter and exit. Work runs off the test thread, so each result is awaited
 * from a state flow with a time limit.
 */
package com.dortano.core.navigation.login

import com.dortano.core.auth.createAuthRepository
import com.dortano.core.common.AppContext
import com.dortano.core.data.AccountRepository
import com.dortano.core.data.OfflineMode
import com.dortano.core.navigation.notCalled
import com.dortano.core.model.Account
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountResult
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.Address
import com.dortano.core.model.Credentials
import com.dortano.core.model.UserId
import com.dortano.core.storage.CredentialStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okio.Path.Companion.toPath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import com.dortano.stubs.SignInServer
import java.nio.file.Path
import java.util.UUID

@OptIn(ExperimentalCoroutinesApi::class)
class LoginViewModelTest {
    /**
     * Fresh random ids for each test instance; the account and the stub user below are built from
     * them.
     */
    private val credentials = Credentials(AccountId(UUID.randomUUID()), UserId(UUID.randomUUID()), AccountStatus.Active)
    private val account = Account(
        credentials.accountId.value, "Scrap & Co", Address(null, null, "Town", null, null, null),
        null, null, null, null, null, null, null, false, "USD",
    )
    /**
     * One user whose account id, user id and status match these credentials.
     */
    private val server = SignInServer(listOf(SignInServer.User(
        "ann@example.com", "secret", "${credentials.accountId}", "${credentials.userId}", "active",
    )))
    private val saved = mutableListOf<Credentials>()
    private val offline = mutableListOf<String>()

    /**
     * JUnit supplies a new temporary directory for each test; the auth repository uses it as its
     * storage path.
     */
    @TempDir
    lateinit var dir: Path

    private fun viewModel(stored: Credentials? = null, known: Account? = account) = LoginViewModel(
        createAuthRepository(AppContext(server.url, "anon-key", false, dir.toString().toPath(), Dispatchers.IO)),
        object : AccountRepository by notCalled<AccountRepository>() {
            // Returns the account only when the requested id matches it. Passing known = null
            // makes every lookup come back empty.
            override suspend fun getAccount(accountId: AccountId) = AccountResult(known?.takeIf { accountId.value == it.id })
        },
        object : CredentialStore {
            override suspend fun load() = stored
            override suspend fun save(credentials: Credentials) { saved += credentials }
            // Clearing empties the log, so a sign-out shows up as an empty saved list.
            override suspend fun clear() = saved.clear()
        },
        object : OfflineMode {
            override fun enter() { offline += "enter" }
            override fun exit() { offline += "exit" }
        },
    )

    /**
     * Blocks until the flow emits a matching value, and fails with a timeout after 10 seconds.
     */
    private fun <T> Flow<T>.awaitValue(predicate: (T) -> Boolean) = runBlocking { withTimeout(10_000) { first(predicate) } }

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() {
        Dispatchers.resetMain()
        // Shuts the stub server down after each test.
        server.close()
    }

    @Test
    fun `a wrong password shows the reason, the right one logs in and keeps the credentials`() {
        val vm = viewModel()
        vm.signIn("ann@example.com", "wrong")
        // The server's reason is shown after the "Login failed: " prefix.
        assertEquals("Login failed: Invalid login credentials", vm.message.awaitValue { it != null })
        vm.signIn("ann@example.com", "secret")
        // A correct sign-in emits the user id with the loaded account, clears the earlier error,
        // and saves the credentials exactly once.
        assertEquals(LoggedInEvent(credentials.userId, account), vm.loggedIn.awaitValue { it != null })
        assertNull(vm.message.value)
        assertEquals(credentials, vm.credentials.value)
        assertEquals(listOf(credentials), saved)
    }

    @Test
    fun `an account that cannot be loaded leaves the user on login with a message`() {
        val vm = viewModel(known = null)
        vm.signIn("ann@example.com", "secret")
        vm.message.awaitValue { it?.startsWith("Login succeeded, but account info") == true }
        // Sign-in itself worked, but without an account no login event is emitted.
        assertNull(vm.loggedIn.value)
    }

    @Test
    fun `a password reset reports whether it was requested`() {
        val vm = viewModel()
        vm.sendPasswordReset("ann@example.com")
        vm.message.awaitValue { it == "Password reset email sent" }
        // A blank email gives the error message and never reaches the server, which logs only the
        // first request.
        vm.sendPasswordReset(" ")
        vm.message.awaitValue { it == "Error requesting password reset" }
        assertEquals(listOf("ann@example.com"), server.resetRequests)
    }

    @Test
    fun `sign-out clears the stored credentials`() {
        val vm = viewModel()
        vm.signIn("ann@example.com", "secret")
        vm.credentials.awaitValue { it != null }
        vm.signOut()
        vm.credentials.awaitValue { it == null }
        // Sign-out clears both the store and the exposed credentials, and sets no message.
        assertEquals(emptyList<Credentials>(), saved)
        assertNull(vm.message.value)
    }

    @Test
    fun `offline needs stored credentials and opens the cached account, online signs in again`() {
        // Going offline without stored credentials throws, before offline mode is entered.
        assertThrows<IllegalStateException> { viewModel().goOffline() }
        assertEquals(emptyList<String>(), offline)

        val vm = viewModel(stored = credentials)
        vm.goOffline()
        // With stored credentials the offline login emits the same event, using the account from
        // the repository.
        assertEquals(LoggedInEvent(credentials.userId, account), vm.loggedIn.awaitValue { it != null })
        vm.goOnline()
        // Going online exits offline mode and signs in again, and the message expected then is
        // this one.
        vm.message.awaitValue { it == "Login succeeded, but failed to get credentials" }
        assertEquals(listOf("enter", "exit"), offline)
    }
}
