/*
 * Starts ONVIF discovery and returns the first discovered device whose id equals the configured
 * service name.
 */
package com.dortano.core.camera

import com.seanproctor.onvifcamera.DiscoveredOnvifDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

class FindMatchingCamera(private val discovery: IpCameraDiscovery, private val settings: IPCameraSettings){

    suspend fun find(scope: CoroutineScope): DiscoveredOnvifDevice {
        val discovered = discovery.getClient().discoverDevices()
        val flow = flow {
            CameraFlowBuilder(discovered, settings).emitMatches(this)
        }
        // first() stops collecting after one match, and throws NoSuchElementException if discovery
        // ends with no match.
        return flow.first()
    }


}
