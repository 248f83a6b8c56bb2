package com.dortano.core.auth

import com.dortano.core.model.Credentials
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Provides authentication-related operations and exposes the current authentication state.
 *
 * [sessionStatus] emits updates from the authentication backend, while
 * [currentCredentials] derives credentials from the backend's current access token.
 */
interface AuthRepository {
    /**
     * Current authentication session state.
     *
     * Emits updates reported by the underlying authentication backend.
     */
    val sessionStatus: StateFlow<SessionStatus>

    /**
     * Refreshes the current authentication session.
     *
     * @return `true` if the session was refreshed successfully, otherwise `false`.
     */
    suspend fun refreshSession(): Boolean

    /**
     * Returns the latest available credentials.
     *
     * @return Current [Credentials], or `null` if there is no access token or its claims are incomplete.
     */
    suspend fun currentCredentials(): Credentials?

    /**
     * Signs in with email and password; the session is then stored.
     *
     * @return [SignInResult.Success], or [SignInResult.Failure] with the reason.
     */
    suspend fun signIn(email: String, password: String): SignInResult

    /**
     * Asks the server to mail a password reset link to [email].
     *
     * @return `true` if the request was accepted, otherwise `false`.
     */
    suspend fun sendPasswordResetEmail(email: String): Boolean

    /**
     * Signs out and removes the stored session.
     *
     * @return `true` if the sign-out succeeded, otherwise `false`.
     */
    suspend fun signOut(): Boolean
}
