/*
 * Checks that UserSessionStore and CodeVerifierStore keep their values in one preferences file
 * across separate DataStore instances, as they would across restarts. Each withStore call opens
 * the file afresh and shuts the DataStore's scope down afterwards. The three calls run in order:
 * save, then reload and delete, then reload again.
 */
package com.dortano.core.session.store

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import io.github.jan.supabase.auth.exception.NoSessionFoundException
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toPath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class UserSessionStoreTest {
    @TempDir
    lateinit var dir: Path

    /** Runs [block] on a fresh DataStore over the same file, closed afterwards as at a process end. */
    private fun <T> withStore(block: suspend (UserSessionStore, CodeVerifierStore) -> T): T = runBlocking {
        // The store's scope runs on this job. Cancelling and joining it in finally ends this
        // DataStore before the next call opens another on the same file, which DataStore does not
        // allow while one is still active.
        val job = SupervisorJob()
        val store = PreferenceDataStoreFactory.createWithPath(scope = CoroutineScope(Dispatchers.IO + job)) {
            "$dir/session.preferences_pb".toPath()
        }
        try {
            // Both stores share the one DataStore, each under its own key.
            block(UserSessionStore(store, "sb-session-x"), CodeVerifierStore(store, "sb-code-verifier-x"))
        } finally {
            job.cancelAndJoin()
        }
    }

    @Test
    fun `the session and code verifier survive a restart until deleted`() {
        val session = UserSession("access", "refresh", expiresIn = 3600, tokenType = "bearer", user = null)
        withStore { sessions, verifiers ->
            assertThrows<NoSessionFoundException> { sessions.loadSession() }
            sessions.saveSession(session)
            verifiers.saveCodeVerifier("verifier")
        }
        withStore { sessions, verifiers ->
            assertEquals(session, sessions.loadSession())
            assertEquals("verifier", verifiers.loadCodeVerifier())
            sessions.deleteSession()
            verifiers.deleteCodeVerifier()
        }
        withStore { sessions, verifiers ->
            assertNull(sessions.loadSessionOrNull())
            assertNull(verifiers.loadCodeVerifier())
        }
    }
}
