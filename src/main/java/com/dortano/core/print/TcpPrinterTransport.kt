package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.print.model.PrintResult

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends raw byte data to a network printer via TCP (default port 9100) and
 * reads back a short status response if the printer sends one.
 */
class TcpPrinterTransport {
  private val logger = Logger.withTag("TcpPrinterTransport")

  /**
   * Send raw data to a network printer.
   *
   * @param host Printer IP address or hostname.
   * @param port Printer TCP port (default 9100).
   * @param data Raw bytes (ESC/POS commands, etc.).
   * @param connectTimeoutMs Connection timeout in milliseconds.
   * @param readTimeoutMs Read timeout in milliseconds.
   * @return [PrintResult.Skipped] or [PrintResult.Failure].
   */
  suspend fun sendToPrinter(
    host: String,
    port: Int = 9100,
    data: ByteArray,
    connectTimeoutMs: Int = 5000,
    readTimeoutMs: Int = 10000,
  ): PrintResult = withContext(Dispatchers.IO) {
    // Every outcome is Skipped or Failure, except cancellation, which is rethrown.
    try {
      val socket = Socket()
      socket.connect(InetSocketAddress(host, port), connectTimeoutMs)
      socket.soTimeout = readTimeoutMs

      // Write the print job
      val outputStream = socket.outputStream
      outputStream.write(data)
      outputStream.flush()

      // Short-lived read: try to get a status response, but don't block
      // the print flow if the printer doesn't supply one.
      try {
        // The status read waits at most 2 seconds, replacing the read timeout set above.
        socket.soTimeout = 2000
        val inputStream = socket.inputStream
        val buffer = ByteArray(64)
        // A -1 at end of stream falls into the Skipped branch.
        val statusBytesRead = inputStream.read(buffer)
        if (statusBytesRead > 0) {
          val statusBytes = buffer.copyOf(statusBytesRead)
          logger.i { "Printer status response: ${statusBytes.joinToString(" ") { "0x%02X".format(it) }}" }
          // logStatus always returns Skipped, so status bytes never change the result.
          logStatus(statusBytes)
        } else {
          PrintResult.Skipped
        }
      } catch (e: SocketTimeoutException) {
        logger.d { "No status response from printer (timeout)" }
        PrintResult.Skipped
      }.also { socket.close() }
    } catch (e: CancellationException) {
      throw e
    } catch (e: SocketTimeoutException) {
      PrintResult.Failure("Connection timed out: ${e.message}", e)
    } catch (e: IOException) {
      PrintResult.Failure("Network error: ${e.message}", e)
    } catch (e: Exception) {
      PrintResult.Failure("Print failed: ${e.message}", e)
    }
  }

  // ── Status parsing ──────────────────────────────────────────────────

  private fun logStatus(bytes: ByteArray): PrintResult {
    // Raw status byte(s) — currently noop fallthrough.
    logger.i { "Printer status (${bytes.size} bytes): ${bytes.joinToString(" ") { "0x%02X".format(it) }}" }
    return PrintResult.Skipped
  }

  /**
   * Each invoke or newInstance call builds a new transport, and nothing is cached.
   */
  class TransportFactory private constructor() : dev.zacsweers.metro.internal.Factory<TcpPrinterTransport> {
    override fun invoke(): TcpPrinterTransport = newInstance()

    companion object {
      @JvmStatic
      fun create(): TransportFactory = TransportFactory()

      @JvmStatic
      fun newInstance(): TcpPrinterTransport = TcpPrinterTransport()
    }
  }
}
