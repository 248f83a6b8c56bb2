package com.dortano.core.camera

import com.seanproctor.onvifcamera.OnvifLogger
import com.seanproctor.onvifcamera.network.OnvifDiscoveryManager

/**
 * Implementations map an OnvifLogger to an OnvifDiscoveryManager.
 */
interface CameraClientFactory {
    fun createClient(logger: OnvifLogger): OnvifDiscoveryManager
}
