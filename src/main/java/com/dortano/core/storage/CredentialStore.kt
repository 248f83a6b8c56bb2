package com.dortano.core.storage

import com.dortano.core.model.Credentials

/** Keeps the signed-in credentials on the device, so the app can start offline. Supplied by the app. */
interface CredentialStore {
    suspend fun load(): Credentials?
    suspend fun save(credentials: Credentials)
    suspend fun clear()
}
