package com.dortano.core.auth

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Operations the repository needs from the auth client; refreshSession, signIn,
 * sendPasswordResetEmail and signOut report failure by throwing.
 */
internal interface AuthBackend {
    val sessionStatus: StateFlow<SessionStatus>
    suspend fun refreshSession()
    suspend fun loadSession()
    suspend fun accessToken(): String?
    suspend fun signIn(email: String, password: String)
    suspend fun sendPasswordResetEmail(email: String)
    suspend fun signOut()
}
