// Stands in for a networked scale (the device ScaleWeightClient reads): a TCP server on 127.0.0.1 that
// answers the SMA "\nW\r", MT-SICS "SI\r\n" and ENQ 0x05 requests with the weight, unit, stability and
// status it is set to (settable while it runs), and can misbehave in the ways a real device does.
package com.dortano.stubs

import com.dortano.core.model.ScaleProtocol
import java.io.Closeable
import java.io.InputStream
import java.math.BigDecimal
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class ScaleStandIn(@Volatile var protocol: ScaleProtocol) : Closeable {
    /** No reply, a reply without its terminator, close after a reply, reset, close without a byte, or connects hang. */
    enum class Fault { NONE, SILENT, CUT, CLOSE_AFTER_REPLY, RESET, HANG_UP, NEVER_ACCEPT }

    @Volatile var weight = "12.345"
    @Volatile var unit = "kg"
    /** A moving weight is flagged (SMA 'M', MT-SICS "S D") and changes its last digit on every other reply. */
    @Volatile var stable = true
    /** ' ' ok, 'O' over, 'U' under capacity, else an error: SMA sends the byte, MT-SICS "S +", "S -", "S I" or "EL", ENQ "OL", "UL" or "ERR". */
    @Volatile var status = ' '

    private val loopback = InetAddress.getLoopbackAddress()
    private val server = ServerSocket(0, 1, loopback).apply { soTimeout = 50 }
    private val open = ConcurrentHashMap.newKeySet<Socket>()
    private val fillers = mutableListOf<Socket>()
    private var replies = 0
    val port: Int = server.localPort

    /** Set while nothing is being accepted, so NEVER_ACCEPT holds from the next connect on. */
    @Volatile var fault = Fault.NONE
        set(value) = synchronized(server) {
            field = value
            fillers.forEach { it.close() }
            fillers.clear()
            // Two queued connections fill a backlog of 1, so the kernel drops further SYNs.
            if (value == Fault.NEVER_ACCEPT) repeat(2) { fillers += Socket(loopback, port) }
        }

    init {
        thread(isDaemon = true, name = "scale-stand-in") {
            runCatching {
                while (!server.isClosed) {
                    val socket = synchronized(server) {
                        if (fault == Fault.NEVER_ACCEPT) null else try { server.accept() } catch (e: SocketTimeoutException) { null }
                    }
                    if (socket == null) { Thread.sleep(10); continue }
                    open += socket
                    thread(isDaemon = true) { runCatching { serve(socket) }; open -= socket }
                }
            }
        }
    }

    private fun serve(socket: Socket): Unit = socket.use {
        val input = socket.getInputStream()
        // Ends the reply side without a byte, then drains what the client still sends.
        if (fault == Fault.HANG_UP) { socket.shutdownOutput(); input.readAllBytes(); return }
        while (true) {
            val request = readRequest(input) ?: return
            when (fault) {
                Fault.SILENT -> continue
                // The reset comes once the client waits for the reply, so it reads it as a reset, not an end.
                Fault.RESET -> { Thread.sleep(100); socket.setSoLinger(true, 0); return }
                else -> Unit
            }
            val reply = reply(request) ?: continue
            val sent = if (fault == Fault.CUT) reply.trimEnd('\r', '\n') else reply
            // One write per reply, as the client reads request/response.
            socket.getOutputStream().apply { write(sent.toByteArray()); flush() }
            if (fault == Fault.CLOSE_AFTER_REPLY) return
        }
    }

    /** One request up to the protocol's last byte, trimmed; null at end of stream. */
    private fun readRequest(input: InputStream): String? {
        val end = when (protocol) { ScaleProtocol.SMA -> '\r'; ScaleProtocol.MT_SICS -> '\n'; ScaleProtocol.ENQ -> '\u0005' }
        val text = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return null
            text.append(b.toChar())
            if (b == end.code) return text.trim().toString()
        }
    }

    private fun reply(request: String): String? {
        val w = shownWeight()
        return when (protocol) {
            ScaleProtocol.SMA -> if (request != "W") null else
                "\n$status" + "1G" + (if (stable) ' ' else 'M') + ' ' + w.padStart(10) + unit.take(3).padEnd(3) + "\r"
            ScaleProtocol.MT_SICS -> if (request != "SI") "ES\r\n" else when (status) {
                ' ' -> "S ${if (stable) 'S' else 'D'} ${w.padStart(10)} $unit\r\n"
                'O' -> "S +\r\n"
                'U' -> "S -\r\n"
                'I' -> "S I\r\n"
                else -> "EL\r\n"
            }
            ScaleProtocol.ENQ -> if (request != "\u0005") null else when (status) {
                ' ' -> "$w $unit\r\n"
                'O' -> "OL\r\n"
                'U' -> "UL\r\n"
                else -> "ERR\r\n"
            }
        }
    }

    private fun shownWeight(): String {
        val odd = synchronized(this) { replies++ % 2 == 1 }
        val value = weight.toBigDecimalOrNull()
        if (stable || !odd || value == null) return weight
        return (value + BigDecimal.ONE.movePointLeft(value.scale())).toPlainString()
    }

    override fun close() {
        server.close()
        fillers.forEach { it.close() }
        open.forEach { it.close() }
    }
}
