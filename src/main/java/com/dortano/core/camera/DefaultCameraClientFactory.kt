/*
 * Creates a new OnvifDiscoveryManager for each call, wired to the given logger, and nests a Metro
 * factory that builds this class, which takes no dependencies.
 */
package com.dortano.core.camera

import com.seanproctor.onvifcamera.OnvifLogger
import com.seanproctor.onvifcamera.network.OnvifDiscoveryManager

class DefaultCameraClientFactory: CameraClientFactory {
    override fun createClient(logger: OnvifLogger): OnvifDiscoveryManager {
        return OnvifDiscoveryManager(logger)
    }

    /**
     * The private constructor means instances come only from createFactory, and each invoke
     * returns a new DefaultCameraClientFactory through create.
     */
    class Factory private constructor() : dev.zacsweers.metro.internal.Factory<DefaultCameraClientFactory> {
        override operator fun invoke(): DefaultCameraClientFactory {
            return create()
        }

        companion object {
            @JvmStatic
            fun createFactory(): Factory {
                return Factory()
            }

            @JvmStatic
            fun create(): DefaultCameraClientFactory {
                return DefaultCameraClientFactory()
            }
        }
    }
}
