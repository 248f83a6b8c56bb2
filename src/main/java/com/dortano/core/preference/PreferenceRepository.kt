/*
 * Lets callers read printer names, the auto-picture flag, a camera per purpose, user and account
 * ids and scale settings, look up strings by key, and save or clear credentials.
 */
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
    suspend fun getReceiptPrinter() : String?
    suspend fun getLabelPrinter() : String?
    suspend fun getDocumentPrinter() : String?
    suspend fun isAutoPictureEnabled() : Boolean
    /**
     * Each CameraPurpose maps to its own nullable CameraId, so callers must handle purposes with
     * no camera.
     */
    suspend fun getCameraId(purpose : CameraPurpose) : CameraId?

    suspend fun getUserId() : UserId?
    suspend fun getAccountId() : AccountId?

    suspend fun saveCredentials(credentials : Credentials)
    suspend fun clearCredentials()
    suspend fun getScaleConfig() : ScaleConfig?
    suspend fun setScalePort(port : Int?)

    /**
     * The nullable return matches setScalePort's nullable parameter, so callers must handle a
     * missing port.
     */
    suspend fun getScalePort() : Int?
}
