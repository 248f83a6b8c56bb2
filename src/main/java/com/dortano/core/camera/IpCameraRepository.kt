package com.dortano.core.camera

import kotlinx.coroutines.flow.Flow

interface IpCameraRepository {
    fun observeCameras(): Flow<List<IpCameraProperties>>
    suspend fun discoverCamera(cameraSettings: IPCameraSettings): CameraResult2
    /**
     * Outcomes come back as CameraResult2. The username and password may be null.
     */
    suspend fun addCamera(address: String, username: String?, password: String?): CameraResult2
    suspend fun testCamera(address: String, username: String?, password: String?): CameraResult2
}
