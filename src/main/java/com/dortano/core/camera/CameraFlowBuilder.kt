/*
 * Collects each discovered device list and passes it to a ServiceNameFilter, which forwards
 * devices whose id equals the configured service name to the caller's collector.
 */
package com.dortano.core.camera

import com.seanproctor.onvifcamera.DiscoveredOnvifDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CameraFlowBuilder(val flow: Flow<List<DiscoveredOnvifDevice>>, val settings: IPCameraSettings) {

    suspend fun emitMatches(collector: FlowCollector<DiscoveredOnvifDevice>) {
        flow.collect(ServiceNameFilter(collector, settings))
    }
}
