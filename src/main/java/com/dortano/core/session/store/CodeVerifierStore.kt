package com.dortano.core.session.store

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import io.github.jan.supabase.auth.CodeVerifierCache
import kotlinx.coroutines.flow.first

/**
 * Persist a token string using DataStore.
 *
 * @param dataStore DataStore for preferences
 * @param key Storage key for the token
 */
class CodeVerifierStore(
    private val dataStore: DataStore<Preferences>,
    key: String
) : CodeVerifierCache {
    private val verifierKey = stringPreferencesKey(key)

    /**
     * Save the token.
     *
     * @param codeVerifier Token to store
     */
    override suspend fun saveCodeVerifier(codeVerifier: String) {
        dataStore.edit { settings ->
            settings[verifierKey] = codeVerifier
        }
    }

    /**
     * Read the token.
     *
     * @return Stored token or null
     */
    override suspend fun loadCodeVerifier(): String? {
        // first() reads one snapshot without observing later changes; an absent key yields null.
        return dataStore.data.first()[verifierKey]
    }

    /**
     * Clear the token.
     */
    override suspend fun deleteCodeVerifier() {
        // Removing an absent key changes nothing, so clearing twice is harmless.
        dataStore.edit { settings ->
            settings.remove(verifierKey)
        }
    }
}
