package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.print.model.PrinterInfo
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Finds Star printers on the local network with the Star UDP broadcast protocol (port 22222),
 * and reads the discovery datagrams.
 */
class DiscoveryService {
    val logger = Logger.withTag("DiscoveryService")

    /** Each printer that answers within [timeout], once, as `<ip>:9100`. */
    fun watchPrinters(timeout: Duration): Flow<PrinterInfo> = channelFlow {
        BroadcastDiscovery(this@DiscoveryService, timeout, mutableSetOf(), this).run(this)
    }

    /**
     * A 28-byte discovery request: "STR_BCAST" padded to 16 bytes, "RQ" + [version] + NUL,
     * the length (28, big-endian) and the request id "d1".
     */
    fun buildMessage(version: String): ByteArray =
        "STR_BCAST".toByteArray().copyOf(16) +
            "RQ$version".toByteArray().copyOf(8) +
            byteArrayOf(0x00, 0x1C, 0x64, 0x31)

    /** The IPv4 address at offset 0x58 of a reply; null when the reply is shorter or it is 0.0.0.0. */
    fun parseAddress(reply: ByteArray): String? {
        if (reply.size < IP_OFFSET + 4) return null
        val ip = reply.copyOfRange(IP_OFFSET, IP_OFFSET + 4)
        if (ip.all { it == 0.toByte() }) return null
        return ip.joinToString(".") { (it.toInt() and 0xFF).toString() }
    }

    /** The model name, 16 NUL-padded bytes at offset 0x24 of a reply; null when short or blank. */
    fun parseName(reply: ByteArray): String? {
        if (reply.size < NAME_OFFSET + NAME_LENGTH) return null
        return String(reply, NAME_OFFSET, NAME_LENGTH, Charsets.US_ASCII)
            .trimEnd('\u0000')
            .trim()
            .ifBlank { null }
    }

    private companion object {
        const val NAME_OFFSET = 0x24
        const val NAME_LENGTH = 16
        const val IP_OFFSET = 0x58
    }
}
