package com.dortano.core.camera

import com.seanproctor.onvifcamera.DiscoveredOnvifDevice
import kotlinx.coroutines.flow.FlowCollector

// Forwards the first discovered entry whose name matches the configured service name.
class ServiceNameFilter(private val collector: FlowCollector<DiscoveredOnvifDevice>, val settings: IPCameraSettings) : FlowCollector<List<DiscoveredOnvifDevice>> {
    override suspend fun emit(value: List<DiscoveredOnvifDevice>) {
        // Only the first matching entry of each list is used; empty lists yield nothing.
        val match = value.firstOrNull {
            it.id == settings.serviceName
        }
        match?.also {
            collector.emit(match)
        }
    }
}
