package com.dortano.core.session.store

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import io.github.jan.supabase.auth.S
import kotlinx.coroutines.flow.first

/**
 * Persist a token string using DataStore.
 *
 * @param dataStore DataStore for preferences
 * @param key Storage key for the token
 */
class PreferencesSessionStore(
    private val dataStore: DataStore<Preferences>,
    key: String
) : S {
    private val sessionKey = PreferencesKeys.stringKey(key)

    /**
     * Save the token.
     *
     * @param token Token to store
     */
    override suspend fun a(token: String) {
        dataStore.edit { settings ->
            settings[sessionKey] = token
        }
    }

    /**
     * Read the token.
     *
     * @return Stored token or null
     */
    override suspend fun a(): String? {
        // first() reads one snapshot without observing later changes; an absent key yields null.
        return dataStore.data.first()[sessionKey]
    }

    /**
     * Clear the token.
     */
    override suspend fun b() {
        // Removing an absent key changes nothing, so clearing twice is harmless.
        dataStore.edit { settings ->
            settings.remove(sessionKey)
        }
    }
}
