package com.dortano.core.camera

import com.seanproctor.onvifcamera.c
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

class FindMatchingCamera(private val discovery: IpCameraDiscovery, private val settings: IPCameraSettings){

    suspend fun runSuspend(scope: CoroutineScope): c {
        val discovered = discovery.getClient().a()
        val flow = flow {
            CameraFlowBuilder(discovered, settings).runSuspend(this)
        }
        // first() cancels discovery after the first match; if the flow ends with no match, it
        // throws NoSuchElementException.
        return flow.first()
    }


}
