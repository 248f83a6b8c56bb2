package com.dortano.core.camera

import com.seanproctor.onvifcamera.a.g
import com.seanproctor.onvifcamera.v

/**
 * Implementations map a v to a g.
 */
interface CameraClientFactory {
    fun createClient(source: v): g
}
