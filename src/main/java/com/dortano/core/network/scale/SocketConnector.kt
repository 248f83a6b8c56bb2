/*
 * Opens a TCP connection to the host and port from the owning client's config, using the shared
 * selector manager.
 */
package com.dortano.core.network.scale

import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.aSocket
import kotlinx.coroutines.CoroutineScope

internal class SocketConnector(
  private val selector: SelectorManager,
  private val client: ScaleWeightClient,
) {
  suspend fun connect(scope: CoroutineScope): Socket {
    val config = client.configOf()
    // Suspends until connected; connection errors propagate to the caller.
    return aSocket(selector).tcp().connect(config.host, config.port)
  }
}
