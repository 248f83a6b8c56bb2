/*
 * Adapts the Supabase Auth plugin to AuthBackend by forwarding each call to the client, so
 * exceptions thrown by the client reach the repository, which catches them.
 */
package com.dortano.core.auth

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.StateFlow

/**
 *자세한 설명은 AuthRepository 참조
 */
internal class SupabaseAuthBackend(private val client: Auth) : AuthBackend {
    override val sessionStatus: StateFlow<SessionStatus> = client.sessionStatus

    override suspend fun refreshSession() {
        client.refreshCurrentSession()
    }

    override suspend fun loadSession() {
        client.loadFromStorage()
    }

    /**
     * Yields null when the client holds no session, and the repository then reports no
     * credentials.
     */
    override suspend fun accessToken(): String? = client.currentAccessTokenOrNull()

    override suspend fun signIn(email: String, password: String) {
        // Email provider sign-in; on success the client keeps the session through the
        // sessionManager configured in SupabaseModule.
        client.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    override suspend fun sendPasswordResetEmail(email: String) {
        client.resetPasswordForEmail(email)
    }

    // Ends the session on the server, then deletes the stored tokens.
    override suspend fun signOut() {
        client.signOut()
    }
}
