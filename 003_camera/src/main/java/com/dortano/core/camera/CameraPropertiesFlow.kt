package com.dortano.core.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CameraPropertiesFlow(
    private val source: Flow<Any?>,
    private val lookup: Map<*, *>,
    private val mapper: JavaIpCameraDataSource,
) : Flow<List<IpCameraProperties>> {
    /**
     * Cold flow: each collect re-collects source through a new collector wrapping lookup and
     * mapper.
     */
    override suspend fun collect(collector: FlowCollector<List<IpCameraProperties>>) {
        source.collect(DiscoveredCameraCollector(collector, lookup, mapper))
    }
}
