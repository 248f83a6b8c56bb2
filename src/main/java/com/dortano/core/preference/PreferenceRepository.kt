package com.dortano.core.preference

import com.dortano.core.model.AccountId
import com.dortano.core.model.CameraId
import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.Credentials
import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.UserId

/**
 * Storage contract for app settings and credentials. Every member suspends.
 */
interface PreferenceRepository {
    suspend fun getString(key : String) : String?
    suspend fun loadPreferences() : String?
    suspend fun savePreferences() : String?
    suspend fun observePreferences() : String?
    suspend fun applyNavigationState() : Boolean
    suspend fun setCameraPurpose(purpose : CameraPurpose) : CameraId?

    suspend fun clearPreferences() : UserId?
    suspend fun getCredentials() : AccountId?

    suspend fun saveCredentials(credentials : Credentials)
    suspend fun clearCredentials()
    suspend fun hasCredentials() : ScaleConfig?
    suspend fun setCount(value : Int?)

    suspend fun reset() : Int?
}
