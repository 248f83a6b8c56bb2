/*
 * Polls a networked scale for a weight over TCP and turns its replies into a stream of ScaleStatus
 * values. statusFlow opens a selector, connects through SocketConnector and hands each socket to
 * readAndParse. readAndParse writes the protocol request, reads one reply through readResponse,
 * parses it with the protocol's parser and feeds each reading to a StableWeightTracker until it
 * settles or the query ends. The tracker and the deadline are created once per query and shared
 * across reconnects. Errors thrown while querying become a terminal Failure unless the collector
 * itself was cancelled.
 */
package com.dortano.core.network.scale

import co.touchlab.kermit.Logger

import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.ScaleProtocol

import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Socket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.availableForRead
import io.ktor.utils.io.discard
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writeFully

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Connects to the scale over TCP, repeatedly sends the protocol's weight
 * request (SMA "W", MT-SICS "SI", or ENQ 0x05) and parses each reply until the
 * reading settles, the scale reports a problem, or [stabilityTimeout] passes.
 * The connection is re-opened if the scale closes it.
 */
class ScaleWeightClient(
    private val config: ScaleConfig,
    private val dispatcher: CoroutineDispatcher,
    private val connectTimeout: Duration = 5.seconds,
    private val readTimeout: Duration = 10.seconds,
    private val pollInterval: Duration = 300.milliseconds,
    private val stabilityTimeout: Duration = 10.seconds,
    private val settleDuration: Duration = 3.seconds,
) {
    private val logger = Logger.withTag("ScaleClient")
    /**
     * The request bytes are built once per client; this when is an exhaustive expression, so a new
     * ScaleProtocol value will not compile until it has a request here.
     */
    private val request = when (config.protocol) {
        ScaleProtocol.SMA -> "\nW\r".encodeToByteArray()
        ScaleProtocol.ENQ -> byteArrayOf(0x05)
        ScaleProtocol.MT_SICS -> "SI\r\n".encodeToByteArray()
    }

    /**
     * Emits a sequence of [ScaleStatus]es for the caller to map onto UI state.
     * The flow is cold, so it can be collected again for a new query, and it
     * releases the socket when the collector cancels. All socket I/O stays on
     * [dispatcher].
     */
    fun statusFlow(): Flow<ScaleStatus> = flow {
        logger.i { "Querying scale: ${config.protocol}" }
        emit(ScaleStatus.Querying)
        // use closes the selector when the block ends, whether normally, by exception or by
        // cancellation.
        SelectorManager(dispatcher).use { selector ->
            val tracker = StableWeightTracker(config.tolerance, settleDuration)
            // The deadline is fixed before the first connect, so reconnects share one budget: with
            // a 10 s timeout and a drop after 7 s, the next connection has about 3 s left.
            val deadline = TimeSource.Monotonic.markNow() + stabilityTimeout
            var emittedConnecting = false
            while (true) {
                // A null from withTimeoutOrNull means the connect outlasted connectTimeout and
                // falls through to the run branch; a connect that throws goes to catch instead.
                val complete = withTimeoutOrNull(connectTimeout) {
                    SocketConnector(selector, this@ScaleWeightClient).connect(this)
                }?.use { socket ->
                    if (!emittedConnecting) {
                        emittedConnecting = true
                        // Only the first connection is reported; reconnects stay silent.
                        emit(ScaleStatus.Connecting)
                    }
                    readAndParse(socket, tracker, deadline)
                } ?: run {
                    // A failed connect ends the query.
                    emit(ScaleStatus.Failure("Timed out connecting to scale"))
                    true
                }
                // complete is false only when readAndParse saw the scale close the channel; the
                // loop then opens a fresh socket, and use has already closed the old one.
                if (complete) break
            }
        }
    }.catch { e ->
        // Reports any failure while querying as a terminal status.
        currentCoroutineContext().ensureActive()
        logger.i(e) { "Error querying scale" }
        // The cast gives null for a Throwable that is not an Exception, such as an Error, which is
        // still reported with its message.
        emit(ScaleStatus.Failure(e.message ?: "Unknown error", e as? Exception))
    }.flowOn(dispatcher)

    private suspend fun FlowCollector<ScaleStatus>.readAndParse(
        socket: Socket,
        tracker: StableWeightTracker,
        deadline: TimeMark,
    ): Boolean {
        val input = socket.openReadChannel()
        // autoFlush sends each request as soon as it is written, with no explicit flush.
        val output = socket.openWriteChannel(autoFlush = true)

        while (true) {
            output.writeFully(request)

            // Each request is answered by exactly one readResponse call.
            when (val result = readResponse(input)) {
                is ParseResult.Invalid -> {
                    // A non-weight reply (over/under capacity, error frame,
                    // no response) ends the query.
                    emit(result.failure)
                    return true
                }
                is ParseResult.Reading -> when (tracker.settle(result)) {
                    Settling.Moving -> emit(ScaleStatus.Unstable(result.weight))
                    // Nothing is emitted here, so the collector keeps the last Unstable status
                    // while the reading is confirmed.
                    Settling.Confirming -> Unit
                    Settling.Settled -> {
                        emit(ScaleStatus.Success(result.weight))
                        return true
                    }
                }
            }

            // The deadline is checked only after a reading is handled, so a reply arriving just
            // past it can still emit Unstable or Success first.
            if (deadline.hasPassedNow()) {
                emit(ScaleStatus.Failure("Weight didn't stabilize"))
                return true
            }
            delay(pollInterval)
            // Drop anything left over before sending the next request.
            input.discard(input.availableForRead.toLong())
            // Returning false makes statusFlow reconnect with the same tracker and deadline.
            if (input.isClosedForRead) {
                // The scale closed the connection; reconnect within the same deadline.
                return false
            }
        }
    }

    // Reads one reply until the protocol's terminator arrives, the buffer
    // fills, the channel closes or the read times out.
    private suspend fun readResponse(input: ByteReadChannel): ParseResult {
        // A reply that fills all 4096 bytes without a terminator is treated as incomplete below.
        val buffer = ByteArray(4096)
        var read = 0
        var closed = false
        var complete = false
        // The timeout cancels only this loop; bytes gathered before it stay in buffer and are
        // judged below.
        withTimeoutOrNull(readTimeout) {
            while (read < buffer.size) {
                val n = input.readAvailable(buffer, read, buffer.size - read)
                // readAvailable returns -1 once the channel is closed for reading.
                if (n < 0) {
                    closed = true
                    break
                }
                read += n
                // The terminator check rescans from index 0 after every chunk.
                if (isComplete(buffer, read)) {
                    complete = true
                    break
                }
            }
        }
        // With nothing read, a closed channel and a silent scale get different messages.
        if (read == 0) {
            return ParseResult.Invalid(
                if (closed) "Scale connection failed" else "Scale did not respond",
            )
        }
        val message = buffer.copyOfRange(0, read)

        logger.i { "Scale read ($read bytes): ${message.decodeToString()}" }

        // A partial reply is still parsed if the channel closed; only a timed-out or
        // buffer-filling partial reply is rejected.
        if (!closed && !complete) {
            logger.e {
                "Scale response was incomplete (${config.protocol}, $read bytes): " +
                    "${message.decodeToString()} [${message.toHex()}]"
            }
            return ParseResult.Invalid("Scale response was incomplete")
        }

        return when (config.protocol) {
            ScaleProtocol.SMA -> parseSma(message)
            ScaleProtocol.ENQ -> parseEnq(message)
            ScaleProtocol.MT_SICS -> parseMtSics(message)
        }
    }

    private fun isComplete(buffer: ByteArray, length: Int): Boolean = when (config.protocol) {
        // An SMA reply ends after 20 bytes or at a CR, whichever comes first.
        ScaleProtocol.SMA -> length >= 20 || buffer.containsByte('\r'.code.toByte(), length)
        ScaleProtocol.ENQ -> buffer.hasControlByte(length)
        // Either CR or LF ends an MT-SICS line, so a CRLF reply completes at CR and leaves the LF
        // for the discard in readAndParse.
        ScaleProtocol.MT_SICS -> buffer.containsByte('\r'.code.toByte(), length) ||
            buffer.containsByte('\n'.code.toByte(), length)
    }

    private fun parseSma(message: ByteArray): ParseResult {
        // A wrong length is only logged; parsing still proceeds.
        if (message.size != 20) {
            logger.e {
                "Unexpected SMA weight response (${message.size} bytes): " +
                    "${message.decodeToString()} [${message.toHex()}]"
            }
        }
        // Drop a leading LF so the status byte lands at index 0.
        val frame = if (message[0] == '\n'.code.toByte()) message.copyOfRange(1, message.size) else message
        // 15 bytes are needed because the weight field spans indices 5 to 14.
        if (frame.size < 15) {
            return ParseResult.Invalid("Scale message was too short: ${message.decodeToString()}")
        }
        // Any status byte not listed here falls through to weight parsing.
        when (frame[0].toInt().toChar()) {
            'E', 'e', 'I' -> return ParseResult.Invalid(
                "Scale reported an error (${frame[0].toInt().toChar()})",
            )

            'O' -> return ParseResult.Invalid("Scale is over capacity")
            'U' -> return ParseResult.Invalid("Scale is under capacity")
        }

        // Decodes the ten bytes at indices 5 through 14 and trims their padding before matching.
        val raw = frame.decodeToString(
            5,
            15,
        )
            .trim()
        val match = WEIGHT_PATTERN.matchEntire(raw)
        if (match == null) {
            logger.e {
                "Scale weight field invalid: $raw " +
                    "[${message.toHex()}]"
            }
            return ParseResult.Invalid(
                "Scale response format invalid: $raw",
            )
        }
        // An M at index 3 marks a reading in motion; any other byte there counts as stable.
        return parseReading(
            match,
            stable = frame[3].toInt().toChar() != 'M',
        )
    }

    private fun parseMtSics(message: ByteArray): ParseResult {
        val line = message.decodeToString().trim()
        // The first three characters of the trimmed line select the case: for example, "S S" gives
        // a stable reading and "S D" an unstable one.
        return when (line.take(3)) {
            "S +" -> ParseResult.Invalid("Scale is over capacity")
            "S -" -> ParseResult.Invalid("Scale is under capacity")
            "S I" -> ParseResult.Invalid("Scale is busy")
            "S S" -> parseMtSicsWeight(message, line, stable = true)
            "S D" -> parseMtSicsWeight(message, line, stable = false)
            else -> invalidResponse(message, line)
        }
    }

    private fun parseMtSicsWeight(
        message: ByteArray,
        line: String,
        stable: Boolean,
    ): ParseResult {
        // The search starts after the three-character status prefix, so the weight is found in the
        // rest of the line.
        val match = WEIGHT_PATTERN.find(line, startIndex = 3)
        return match?.let { parseReading(it, stable = stable) }
            ?: invalidResponse(message, line)
    }

    private fun parseEnq(message: ByteArray): ParseResult {
        val response = message.decodeToString()
        // The first number directly followed by a unit is preferred; otherwise the first number at
        // all is used, and stable is null because this reply carries no stability flag.
        val matches = WEIGHT_PATTERN.findAll(response).toList()
        val match = matches.firstOrNull { candidate ->
            UNIT_PATTERN.matchesAt(response, candidate.range.last + 1)
        } ?: matches.firstOrNull()
        return match?.let { parseReading(it, stable = null) }
            ?: invalidResponse(message, response)
    }

    /**
     * Logs the raw reply in text and hex, and returns an Invalid whose message includes the
     * decoded reply.
     */
    private fun invalidResponse(message: ByteArray, response: String): ParseResult {
        logger.e {
            "Scale response format invalid (${config.protocol}, " +
                "${message.size} bytes): $response [${message.toHex()}]"
        }
        return ParseResult.Invalid("Scale response format invalid: $response")
    }

    /** The config this client reads, for the connect step. */
    internal fun configOf(): ScaleConfig = config
}
