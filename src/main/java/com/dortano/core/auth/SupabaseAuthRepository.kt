/*
 * Turns the throwing AuthBackend calls into Boolean or SignInResult outcomes, logging each failure
 * together with its exception. Credentials are read by reloading the stored session and then
 * parsing the current access token. sessionStatus is the backend's flow passed through unchanged.
 * Each catch block first checks that the coroutine is still active, so a cancellation is rethrown
 * instead of being reported as an ordinary failure.
 */
package com.dortano.core.auth

import co.touchlab.kermit.Logger
import com.dortano.core.common.AppContext
import com.dortano.core.model.Credentials
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.exceptions.RestException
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
        // ensureActive throws CancellationException if the caller was cancelled, so cancellation
        // propagates instead of turning into false.
        currentCoroutineContext().ensureActive()
        logger.w(e) { "Session refresh failed" }
        false
    }

    override suspend fun currentCredentials(): Credentials? {
        // Loading from storage first lets a session saved by an earlier process be picked up
        // before the token is read.
        authBackend.loadSession()
        val token = authBackend.accessToken()
        // Logs only whether a token exists, never the token itself.
        logger.d { "Access token present: ${token != null}" }
        return token?.let { CredentialsParser.fromToken(it) }
    }

    override suspend fun signIn(email: String, password: String): SignInResult = try {
        authBackend.signIn(email, password)
        SignInResult.Success
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        logger.w(e) { "Sign-in failed" }
        // A RestException's message spans several lines with the URL and headers; the reason is
        // the server's text alone (an AuthRestException's description also ends in the error code).
        SignInResult.Failure(
            when (e) {
                is AuthRestException -> e.errorDescription
                is RestException -> e.description ?: e.error
                else -> e.message ?: e.toString()
            }
        )
    }

    override suspend fun sendPasswordResetEmail(email: String): Boolean = try {
        authBackend.sendPasswordResetEmail(email)
        true
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        logger.w(e) { "Password reset request failed" }
        false
    }

    override suspend fun signOut(): Boolean = try {
        authBackend.signOut()
        true
    } catch (e: Exception) {
        currentCoroutineContext().ensureActive()
        logger.w(e) { "Sign-out failed" }
        false
    }
}
