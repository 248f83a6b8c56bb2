/*
 * Checks that RootComponent starts on login, replaces it with the main child on sign-in, returns
 * to login through the main child's back callback, and restores the main child's credentials from
 * saved state. `root()` builds each component on a fresh StateKeeperDispatcher and also returns
 * that dispatcher, so one test can save its state and seed a second root with it.
 * MainComponentFactory builds the test's `Main`, which keeps what it was given so the test can
 * read back the ids and call `back`. The main dispatcher is unconfined around each test, so
 * navigation has finished when the next line runs.
 */
package com.dortano.core.navigation.root

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.statekeeper.SerializableContainer
import com.arkivanov.essenty.statekeeper.StateKeeperDispatcher
import com.dortano.core.auth.createAuthRepository
import com.dortano.core.common.AppContext
import com.dortano.core.data.OfflineMode
import com.dortano.core.navigation.notCalled
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.Credentials
import com.dortano.core.model.UserId
import com.dortano.core.navigation.login.LoginDepsProvider
import com.dortano.core.navigation.login.LoginViewModel
import com.dortano.core.navigation.main.MainComponent
import com.dortano.core.navigation.main.MainComponentFactory
import com.dortano.core.storage.CredentialStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.serialization.json.Json
import okio.Path.Companion.toPath
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.UUID

@OptIn(ExperimentalCoroutinesApi::class)
class RootComponentTest {
    /**
     * Holds the context, ids and back callback the factory passes in, and reports its own context
     * as the active child so identity checks work.
     */
    private class Main(val context: ComponentContext, val accountId: AccountId, val userId: UserId, val back: () -> Unit) : MainComponent {
        override fun getActiveChild() = context
    }

    @TempDir
    lateinit var dir: Path

    private val loginDeps by lazy {
        // The auth repository uses a loopback address on port 1 and keeps its files under the temp
        // dir.
        val auth = createAuthRepository(AppContext("http://127.0.0.1:1", "anon-key", false, dir.toString().toPath(), Dispatchers.IO))
        LoginDepsProvider {
            LoginViewModel(
                auth,
                notCalled(),
                object : CredentialStore {
                    override suspend fun load() = null
                    override suspend fun save(credentials: Credentials) = Unit
                    override suspend fun clear() = Unit
                },
                object : OfflineMode { override fun enter() = Unit; override fun exit() = Unit },
            )
        }
    }

    /**
     * The keeper is returned alongside the root because saving must go through the same dispatcher
     * the root registered with.
     */
    private fun root(saved: SerializableContainer? = null) = StateKeeperDispatcher(saved).let { keeper ->
        keeper to RootComponent(loginDeps, MainComponentFactory(::Main), DefaultComponentContext(LifecycleRegistry(), keeper))
    }

    /**
     * The component instance at the top of the child stack.
     */
    private val RootComponent.active get() = childStack.value.active.instance

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `starts on login, goes to main on sign-in and back to login on sign-out`() {
        val (_, root) = root()
        val login = root.active as RootComponent.Child.LoginChild
        // The login child itself is what getActiveChild returns while on login.
        assertSame(login.loginChild, root.getActiveChild())

        val credentials = Credentials(AccountId(UUID.randomUUID()), UserId(UUID.randomUUID()), AccountStatus.Trialing)
        login.loginChild.navigateToMain(credentials, true)
        val main = (root.active as RootComponent.Child.MainChild).mainChild as Main
        assertEquals(credentials.accountId to credentials.userId, main.accountId to main.userId)
        assertSame(main.context, root.getActiveChild())
        // The stack still holds one item, so sign-in replaces login instead of pushing main on top
        // of it.
        assertEquals(1, root.childStack.value.items.size)

        // The back callback handed to the main child is what returns the root to login.
        main.back()
        assertTrue(root.active is RootComponent.Child.LoginChild)
    }

    @Test
    fun `the main screen's credentials are saved and restored with the stack`() {
        val (keeper, root) = root()
        val credentials = Credentials(AccountId(UUID.randomUUID()), UserId(UUID.randomUUID()), AccountStatus.Active)
        (root.active as RootComponent.Child.LoginChild).loginChild.navigateToMain(credentials, true)

        // The saved state goes through JSON text, so the check covers serialisation as well as the
        // in-memory container.
        val json = Json.encodeToString(SerializableContainer.serializer(), keeper.save())
        val (_, restored) = root(Json.decodeFromString(SerializableContainer.serializer(), json))
        // The second root starts on main directly, with the ids taken from the decoded state.
        val main = (restored.active as RootComponent.Child.MainChild).mainChild as Main
        assertEquals(credentials.accountId to credentials.userId, main.accountId to main.userId)
    }
}
