package com.dortano.core.network.scale

import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.aSocket
import kotlinx.coroutines.CoroutineScope

internal class SocketConnector(
  private val manager: SelectorManager,
  private val source: ScaleWeightClient,
) {
  suspend fun connect(scope: CoroutineScope): Socket {
    // Host and port are looked up again on every call to connect.
    val config = source.configOf()
    return aSocket(manager).tcp().connect(config.host, config.port)
  }
}
