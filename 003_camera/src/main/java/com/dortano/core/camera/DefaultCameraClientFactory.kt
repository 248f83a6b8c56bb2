package com.dortano.core.camera

import com.seanproctor.onvifcamera.a.g
import com.seanproctor.onvifcamera.a.t
import com.seanproctor.onvifcamera.v
import dev.a.a.a.e

class DefaultCameraClientFactory: CameraClientFactory {
    override fun createClient(source: v): g {
        return t.a(source)
    }

    /**
     * The constructor is private, so instances come from createFactory; each invoke builds a new
     * DefaultCameraClientFactory, and none is cached.
     */
    class Factory private constructor() : e<DefaultCameraClientFactory> {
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
