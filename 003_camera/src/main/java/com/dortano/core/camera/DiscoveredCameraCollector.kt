package com.dortano.core.camera

import co.touchlab.kermit.Severity
import com.seanproctor.onvifcamera.c
import com.seanproctor.onvifcamera.f
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps [c] results to [IpCameraProperties] with the first reachable streamer URL,
 * reusing cameras already stored in the map under their address.
 */
class DiscoveredCameraCollector(
    private val downstream: FlowCollector<List<IpCameraProperties>>,
    private val discoveredByAddress: MutableMap<String, IpCameraProperties>,
    private val logger: JavaIpCameraDataSource
) : FlowCollector<List<c>> {

    override suspend fun emit(value: List<c>) {
        val cameras = value.mapNotNull { result ->
            discoveredByAddress[result.a()] ?: run {
                // A result with no URL accepted by f.a.a is left out of this list and not cached,
                // so it is checked again next emission.
                val url = result.b().firstOrNull { f.a.a(it) } ?: return@mapNotNull null
                IpCameraProperties(
                    address = result.a(),
                    name = f.a.b(url),
                    streamerUrl = url
                ).also {
                    logger.logger.d { "found camera: $it" }
                    discoveredByAddress[result.a()] = it
                }
            }
        }
        // An empty list is still emitted downstream.
        downstream.emit(cameras)
    }
}
