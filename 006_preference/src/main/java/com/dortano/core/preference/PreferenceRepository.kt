package com.dortano.core.preference

import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.auth.Credentials
import com.dortano.core.navigation.NavigationRoutes.AutoPictureContinuation
import com.dortano.core.navigation.callback.CredentialsCallback

/**
 * Storage contract for app settings and credentials. Every member suspends except
 * applyNavigationState and saveCredentials, which can be called outside a coroutine.
 */
interface PreferenceRepository {
    suspend fun getString(key : String) : String?
    suspend fun loadPreferences()
    suspend fun savePreferences()
    suspend fun observePreferences()
    fun applyNavigationState(value : AutoPictureContinuation?) : Any?
    suspend fun setCameraPurpose(purpose : CameraPurpose?)

    suspend fun clearPreferences()
    suspend fun getCredentials() : Credentials?

    fun saveCredentials(credentials : Credentials?, callback : CredentialsCallback?) : Any?
    suspend fun clearCredentials()
    suspend fun hasCredentials() : Boolean
    suspend fun setCount(value : Int?)

    suspend fun reset()
}
