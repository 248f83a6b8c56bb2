package com.dortano.core.camera

import com.seanproctor.onvifcamera.DiscoveredOnvifDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CameraPropertiesFlow(
    private val source: Flow<List<DiscoveredOnvifDevice>>,
    private val lookup: MutableMap<String, IpCameraProperties>,
    private val dataSource: JavaIpCameraDataSource,
) : Flow<List<IpCameraProperties>> {
    /**
     * Cold flow: each collect re-collects source through a new collector wrapping lookup and
     * dataSource.
     */
    override suspend fun collect(collector: FlowCollector<List<IpCameraProperties>>) {
        source.collect(DiscoveredCameraCollector(collector, lookup, dataSource))
    }
}
