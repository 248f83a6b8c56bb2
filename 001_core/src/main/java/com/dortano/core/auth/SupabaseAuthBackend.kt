package com.dortano.core.auth

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.StateFlow

/**
 *자세한 설명은 AuthRepository 참조
 */
internal class SupabaseAuthBackend(private val client: Auth) : AuthBackend {
    override val sessionStatus: StateFlow<SessionStatus> = client.a

    override suspend fun refreshSession() {
        client.a()
    }

    override suspend fun loadSession() {
        client.b()
    }

    /**
     * Null when there is no access token, which makes the repository return null credentials.
     */
    override suspend fun accessToken(): String? = client.e()
}
