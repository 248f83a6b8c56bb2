/*
 * Stand-in for a Zebra network label printer: a TCP sink on its raw port that reads ZPL up to the
 * end of the label (^XZ) and keeps each label's text. Like the printer it sends no reply; it closes
 * its side after the label so the sender's status read ends.
 */
package com.dortano.stubs

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class ZebraPrinterStub(tcpPort: Int = 0) : AutoCloseable {
    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress("127.0.0.1", tcpPort))
    }

    val port: Int get() = server.localPort

    /** The ZPL of every label received, in order. */
    val labels = LinkedBlockingQueue<String>()

    private val acceptor = thread(isDaemon = true) {
        while (!server.isClosed) {
            val socket = runCatching { server.accept() }.getOrNull() ?: break
            runCatching { socket.use { receive(it) } }
        }
    }

    private fun receive(socket: Socket) {
        val input = socket.getInputStream()
        val text = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (!text.toString(Charsets.UTF_8).contains("^XZ")) {
            val n = input.read(buffer)
            if (n < 0) break
            text.write(buffer, 0, n)
        }
        labels.put(text.toString(Charsets.UTF_8))
        socket.shutdownOutput()
        socket.soTimeout = 3000
        runCatching { while (input.read() >= 0) Unit }
    }

    /** Stops listening; once it returns, connections to [port] are refused. */
    override fun close() {
        server.close()
        acceptor.join()
    }
}
