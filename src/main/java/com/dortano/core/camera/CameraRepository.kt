package com.dortano.core.camera

import com.dortano.core.model.IpCameraId
import kotlinx.coroutines.flow.Flow

/**
 * The saved IP cameras and the ones found on the network. Handed in by the app.
 */
interface CameraRepository {
    fun observeDefinedCameras(): Flow<List<IPCameraSettings>>
    fun discoverDevices(): Flow<List<IpCameraProperties>>
    suspend fun getCameraSettingsByName(name: String): IPCameraSettings?
    suspend fun saveSettings(settings: IPCameraSettings)
    suspend fun getCamera(id: IpCameraId): IPCameraSettings?
    suspend fun deleteCamera(id: IpCameraId)
    suspend fun getCameraConnection(id: IpCameraId): CameraConnection?
}
