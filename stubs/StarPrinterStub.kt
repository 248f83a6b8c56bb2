/*
 * Stand-in for a Star Micronics network receipt printer (LAN interface): it answers Star's UDP
 * discovery datagrams on port 22222 with its model name and address, and takes print jobs on a TCP
 * port like the printer's raw port, keeping each job's bytes. decodeRaster turns a Star Graphic
 * Mode job back into the image it prints.
 */
package com.dortano.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class StarPrinterStub(
    private val modelName: String = "TSP143IIIW",
    private val ip: String = "127.0.0.1",
    tcpPort: Int = 0,
) : AutoCloseable {
    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress("127.0.0.1", tcpPort))
    }
    private var udp: DatagramSocket? = null

    /** The TCP port jobs are sent to. */
    val port: Int get() = server.localPort

    /** Every job received, in order. */
    val jobs = LinkedBlockingQueue<ByteArray>()

    private val acceptor = thread(isDaemon = true) {
        while (!server.isClosed) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            runCatching { socket.use { receive(it) } }
        }
    }

    /** Answers discovery datagrams on 0.0.0.0:22222 (inside a private network namespace only). */
    fun startDiscovery(): StarPrinterStub {
        val socket = DatagramSocket(null).apply {
            reuseAddress = true
            bind(InetSocketAddress(22222))
        }
        udp = socket
        thread(isDaemon = true) {
            val buffer = ByteArray(1024)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(packet) }.getOrNull() ?: break
                if (packet.length >= 9 && String(packet.data, 0, 9) == "STR_BCAST") {
                    val reply = discoveryReply()
                    socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                }
            }
        }
        return this
    }

    /** The 302-byte reply: header, model name at 0x24, MAC at 0x4E, IPv4 at 0x58, mask, gateway. */
    private fun discoveryReply(): ByteArray {
        val reply = ByteArray(302)
        "STR_BCAST".toByteArray().copyInto(reply, 0)
        "RS1.0.1".toByteArray().copyInto(reply, 0x10)
        reply[0x18] = 0x01
        reply[0x19] = 0x2E
        modelName.toByteArray().copyOf(16).copyInto(reply, 0x24)
        val address = InetAddress.getByName(ip).address
        (byteArrayOf(0x00, 0x11, 0x62) + address.copyOfRange(1, 4)).copyInto(reply, 0x4E)
        address.copyInto(reply, 0x58)
        byteArrayOf(-1, 0, 0, 0).copyInto(reply, 0x6C)
        byteArrayOf(address[0], 0, 0, 1).copyInto(reply, 0x70)
        return reply
    }

    /**
     * Reads one job command by command: a lone drawer kick (07), or a raster job up to "quit
     * raster mode" (1B 2A 72 42) and the drawer kick that may follow it. Then it closes its side,
     * so the sender's status read ends at once.
     */
    private fun receive(socket: Socket) {
        val input = DataInputStream(socket.getInputStream().buffered())
        val job = ByteArrayOutputStream()
        fun take(n: Int) = ByteArray(n).also { input.readFully(it); job.write(it) }
        fun byte() = take(1)[0].toInt() and 0xFF
        try {
            while (true) {
                when (val b = byte()) {
                    0x07 -> if (job.size() == 1) break
                    0x62 -> take(byte() + 256 * byte())
                    0x1B -> when (byte()) {
                        0x40 -> Unit
                        0x0C -> byte()
                        else -> when (take(2)[1].toInt()) {
                            0x50 -> while (byte() != 0) Unit
                            0x42 -> {
                                socket.soTimeout = 300
                                runCatching { byte() }
                                break
                            }
                        }
                    }
                    else -> error("Unknown command byte $b")
                }
            }
        } catch (_: EOFException) {
        }
        jobs.put(job.toByteArray())
        socket.shutdownOutput()
        socket.soTimeout = 3000
        runCatching { while (input.read() >= 0) Unit }
    }

    /** Stops listening; once it returns, connections to [port] are refused. */
    override fun close() {
        server.close()
        udp?.close()
        acceptor.join()
    }

    companion object {
        /** The image a Star Graphic Mode job prints (black dots black), or null with no raster line. */
        fun decodeRaster(job: ByteArray): BufferedImage? {
            val lines = mutableListOf<ByteArray>()
            var i = 0
            while (i < job.size) {
                when (job[i].toInt() and 0xFF) {
                    0x62 -> {
                        val k = (job[i + 1].toInt() and 0xFF) + 256 * (job[i + 2].toInt() and 0xFF)
                        lines += job.copyOfRange(i + 3, i + 3 + k)
                        i += 3 + k
                    }
                    0x1B -> i += when (job[i + 1].toInt()) {
                        0x40 -> 2
                        0x0C -> 3
                        // ESC * r P n... NUL (page length) or ESC * r <R|A|B>
                        else -> if (job[i + 3].toInt() == 0x50) job.indexOf(0, i + 4) - i + 1 else 4
                    }
                    0x07 -> i++
                    else -> error("Unknown command byte ${job[i]} at $i")
                }
            }
            if (lines.isEmpty()) return null
            val image = BufferedImage(lines.maxOf { it.size } * 8, lines.size, BufferedImage.TYPE_BYTE_BINARY)
            lines.forEachIndexed { y, line ->
                for (x in 0 until line.size * 8) {
                    val black = (line[x / 8].toInt() shr (7 - x % 8)) and 1 == 1
                    image.setRGB(x, y, if (black) 0xFF000000.toInt() else -1)
                }
            }
            return image
        }

        private fun ByteArray.indexOf(value: Byte, from: Int): Int =
            (from until size).first { this[it] == value }
    }
}
