package com.dortano.core.camera

import kotlinx.coroutines.flow.Flow

interface IpCameraRepository {
    fun observeCameras(): Flow<List<IpCameraProperties>>
    suspend fun discoverCamera(cameraSettings: IPCameraSettings): CameraUrlResult
    /**
     * Outcomes come back as CameraUrlResult. The username and password may be null.
     */
    suspend fun addCamera(address: String, username: String?, password: String?): CameraUrlResult
    suspend fun testCamera(address: String, username: String?, password: String?): CameraUrlResult
}
