package com.dortano.core.camera

import co.touchlab.kermit.Severity
import com.seanproctor.onvifcamera.DiscoveredOnvifDevice
import com.seanproctor.onvifcamera.OnvifDevice
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps [DiscoveredOnvifDevice] results to [IpCameraProperties] with the first reachable streamer URL,
 * reusing cameras already stored in the map under their address.
 */
class DiscoveredCameraCollector(
    private val downstream: FlowCollector<List<IpCameraProperties>>,
    private val discoveredByAddress: MutableMap<String, IpCameraProperties>,
    private val dataSource: JavaIpCameraDataSource
) : FlowCollector<List<DiscoveredOnvifDevice>> {

    override suspend fun emit(value: List<DiscoveredOnvifDevice>) {
        val cameras = value.mapNotNull { result ->
            discoveredByAddress[result.id] ?: run {
                // A result with no URL accepted by OnvifDevice.isReachableEndpoint is left out of this list and not cached,
                // so it is checked again next emission.
                val url = result.addresses.firstOrNull { OnvifDevice.isReachableEndpoint(it) } ?: return@mapNotNull null
                IpCameraProperties(
                    address = result.id,
                    name = OnvifDevice.getHostname(url),
                    streamerUrl = url
                ).also {
                    dataSource.logger.d { "found camera: $it" }
                    discoveredByAddress[result.id] = it
                }
            }
        }
        // An empty list is still emitted downstream.
        downstream.emit(cameras)
    }
}
