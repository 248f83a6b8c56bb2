package com.dortano.core.auth

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Operations the repository needs from the auth client; refreshSession reports failure by
 * throwing.
 */
internal interface AuthBackend {
    val sessionStatus: StateFlow<SessionStatus>
    suspend fun refreshSession()
    suspend fun loadSession()
    suspend fun accessToken(): String?
}
