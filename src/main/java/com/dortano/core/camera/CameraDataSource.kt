/*
 * Contract for sources that stream webcams as camera-id-to-label maps.
 */
package com.dortano.core.camera

import com.dortano.core.model.CameraId
import kotlinx.coroutines.flow.Flow

interface CameraDataSource {
    val isActive: Boolean
    fun observeWebcams(): Flow<Map<CameraId, String>>
}
