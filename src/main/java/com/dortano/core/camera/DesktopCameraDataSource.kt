/*
 * Lists the local desktop webcams on the injected IO dispatcher, mapping each device id to its
 * label. The flow is cold, so every collection enumerates the devices again.
 */
package com.dortano.core.camera

import co.touchlab.kermit.Logger
import com.dortano.core.model.CameraId
import com.dortano.core.model.WebcamId
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class DesktopCameraDataSource(private val ioDispatcher: CoroutineDispatcher) : CameraDataSource {
    private val logger = Logger.withTag("DesktopDeviceCameraDataSource")
    /**
     * Always reports inactive, even though collecting the flow still enumerates webcams.
     */
    override val isActive: Boolean = false

    override fun observeWebcams(): Flow<Map<CameraId, String>> = flow<Map<CameraId, String>> {
        // Enumeration failures are logged and reported as no webcams
        val res = try {
            WebcamFinder.listDevices()
        } catch (e: Exception) {
            logger.w(e) { "Webcam enumeration failed" }
            emptyList()
        }
        logger.d { "Found webcams: $res" }
        // If two devices share a device id, associate keeps the label of the later one.
        emit(res.associate { WebcamId(it.deviceId) to it.label })
    }.flowOn(ioDispatcher)
}
