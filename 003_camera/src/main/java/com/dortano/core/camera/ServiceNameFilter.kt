package com.dortano.core.camera

import com.seanproctor.onvifcamera.c
import kotlinx.coroutines.flow.FlowCollector

// Forwards the first discovered entry whose name matches the configured service name.
class ServiceNameFilter(private val collector: FlowCollector<c>, val settings: IPCameraSettings) : FlowCollector<List<c>> {
    override suspend fun emit(value: List<c>) {
        // Only the first matching entry of each list is used; empty lists yield nothing.
        val client = value.firstOrNull {
            it.a() == settings.serviceName
        }
        client?.also {
            collector.emit(client)
        }
    }
}
