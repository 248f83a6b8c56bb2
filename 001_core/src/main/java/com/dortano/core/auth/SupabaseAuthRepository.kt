package com.dortano.core.auth

import co.touchlab.kermit.Logger
import com.dortano.core.common.AppContext
import com.dortano.core.model.Credentials
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow

internal class SupabaseAuthRepository(
    private val authBackend: AuthBackend,
    private val config: AppContext
) : AuthRepository {
    override val sessionStatus: StateFlow<SessionStatus> = authBackend.sessionStatus
    private val logger = Logger.withTag("SupabaseAuthenticationRepository")

    override suspend fun refreshSession(): Boolean = try {
        authBackend.refreshSession()
        true
    } catch (e: Exception) {
        // Rethrows if this coroutine was cancelled, so cancellation is not swallowed and reported
        // as a failed refresh.
        currentCoroutineContext().ensureActive()
        logger.w(e) { "Session refresh failed" }
        false
    }

    override suspend fun currentCredentials(): Credentials? {
        // The session is loaded before the token is read.
        authBackend.loadSession()
        val token = authBackend.accessToken()
        // Logs only whether a token exists, never the token itself.
        logger.d { "Access token present: ${token != null}" }
        return token?.let { CredentialsParser.fromToken(it) }
    }
}
