package com.dortano.core.camera

import kotlinx.coroutines.flow.Flow

interface IpCameraRepository {
    fun observeCameras(): Flow<List<IpCameraProperties>>
    /**
     * Outcomes come back as CameraResult2. The username and password may be null.
     */
    suspend fun addCamera(address: String, username: String?, password: String?): CameraResult2
    suspend fun saveCamera(settings: IPCameraSettings): CameraResult2
    suspend fun testCamera(address: String, username: String?, password: String?): CameraResult2
}
