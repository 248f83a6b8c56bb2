package com.dortano.core.session.store

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.exception.NoSessionFoundException
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Persist the full user session using DataStore.
 *
 * @param dataStore DataStore for preferences
 * @param key Storage key for the session payload
 */
class UserSessionStore(
    private val dataStore: DataStore<Preferences>,
    key: String
) : SessionManager {
    private val sessionKey = stringPreferencesKey(key)

    /**
     * Save the full user session payload.
     *
     * @param session User session
     */
    override suspend fun saveSession(session: UserSession) {
        // Encoding runs before the edit, so a serialization failure leaves the stored payload
        // untouched.
        val value = json.encodeToString(session)
        dataStore.edit { settings ->
            settings[sessionKey] = value
        }
    }

    /**
     * Load the stored user session payload.
     *
     * @return User session; throws [NoSessionFoundException] if nothing is stored
     */
    override suspend fun loadSession(): UserSession {
        // A missing key throws instead of returning null; a malformed stored string fails in
        // decodeFromString.
        val value = dataStore.data.first()[sessionKey]
            ?: throw NoSessionFoundException()
        return json.decodeFromString(value)
    }

    /**
     * Clear the stored user session payload.
     */
    override suspend fun deleteSession() {
        dataStore.edit { settings ->
            settings.remove(sessionKey)
        }
    }

    companion object {
        /**
         * encodeDefaults writes default-valued fields too, and ignoreUnknownKeys lets payloads
         * with fields this class lacks still decode.
         */
        private val json = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
        }
    }
}
