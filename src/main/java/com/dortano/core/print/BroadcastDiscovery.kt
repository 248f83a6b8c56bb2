/*
 * Finds network printers by broadcasting UDP requests and turning each valid reply into a
 * PrinterInfo sent to the producer channel. run works in rounds. After an initial ping it sends a
 * check request and listens for 500 ms. It then checks the overall timeout and pings again, so a
 * run can exceed timeout by up to one listen window. Addresses are de-duplicated through the
 * foundAddresses set shared with the caller, so a printer that answers in several rounds is
 * reported once.
 */
package com.dortano.core.print

import co.touchlab.kermit.Severity

import com.dortano.core.print.model.ConnectionType
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

import kotlin.text.Charsets
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope

/**
 * Star Micronics UDP broadcast discovery.
 *
 * Sends broadcast datagrams to port 22222 and collects responses until
 * [timeout] has elapsed. Each round sends a ping, waits 10 ms, sends a
 * check request and then listens for replies for 500 ms.
 */
internal class BroadcastDiscovery(
    private val service: DiscoveryService,
    private val timeout: Duration,
    private val foundAddresses: MutableSet<String>,
    private val producer: ProducerScope<PrinterInfo>,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val socket = DatagramSocket()
            socket.broadcast = true
            // The short receive timeout keeps socket.receive from blocking past the 500 ms
            // deadline; each timeout just lets the inner loop re-check the clock.
            socket.soTimeout = 10 // 10 ms receive timeout

            val broadcastAddress = InetAddress.getByName("255.255.255.255")
            val pingData = service.buildMessage("1.0.0")
            val checkData = service.buildMessage("4.0.0")
            val buffer = ByteArray(1024)

            val start = Clock.System.now()
            var pinged = false

            while (true) {
                // This is false only on the first pass, so the first round pings and waits 10 ms
                // before any check request goes out.
                if (pinged) {
                    // Send check request
                    socket.send(DatagramPacket(checkData, checkData.size, broadcastAddress, 22222))

                    // Listen window
                    val deadline = Clock.System.now() + 500.milliseconds
                    while (Clock.System.now() < deadline) {
                        @Suppress("TooGenericExceptionCaught")
                        try {
                            val recv = DatagramPacket(buffer, buffer.size)
                            socket.receive(recv)

                            val data = recv.data.copyOf(recv.length)
                            // Replies shorter than 16 bytes, or not starting with the STR_BCAST
                            // header, are ignored; the length check also keeps the 9-byte header
                            // read in bounds.
                            if (recv.length < 16 || String(data, 0, 9, Charsets.UTF_8) != "STR_BCAST") continue

                            // The address carried in the payload is preferred, with the sender's
                            // IP as the fallback; if neither is available the reply is skipped.
                            val addr = service.parseAddress(data) ?: recv.address.hostAddress ?: continue
                            val key = "$addr:9100"
                            if (foundAddresses.add(key)) {
                                val name = service.parseName(data)
                                // trySend does not suspend; it returns a failure result instead of
                                // waiting when the channel cannot take the element.
                                producer.trySend(
                                    PrinterInfo(
                                        name = name ?: "Star Micronics",
                                        address = key,
                                        driver = PrinterDriver.StarMicronics,
                                        connectionType = ConnectionType.Network,
                                        modelName = name,
                                    ),
                                )
                            }
                        } catch (_: SocketTimeoutException) {
                            // No reply within the receive timeout; keep listening
                        }
                    }
                }

                if (Clock.System.now() - start >= timeout) break

                // Send ping
                socket.send(DatagramPacket(pingData, pingData.size, broadcastAddress, 22222))
                delay(10.milliseconds)
                pinged = true
            }

            socket.close()
        } catch (e: Exception) {
            // Any failure, such as a socket error, is logged as a warning and run returns
            // normally, ending discovery with whatever was already sent.
            service.logger.w(e) { "UDP discovery failed" }
        }
    }
}
