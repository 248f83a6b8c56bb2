package com.dortano.core.network.scale

import com.dortano.core.data.scale.ScaleDataSource
import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.ScaleProtocol
import com.dortano.stubs.ScaleStandIn
import com.dortano.stubs.ScaleStandIn.Fault
import java.io.IOException
import java.net.ConnectException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ScaleWeightClientTest {
    private val standIns = mutableListOf<ScaleStandIn>()

    @AfterEach
    fun closeStandIns() = standIns.forEach { it.close() }

    private fun standIn(protocol: ScaleProtocol, setup: ScaleStandIn.() -> Unit = {}) =
        ScaleStandIn(protocol).apply(setup).also { standIns += it }

    private val ScaleStandIn.config get() = ScaleConfig("127.0.0.1", port, protocol)

    /** A fast client: 500 ms connect and read timeouts, 50 ms polls, 1.5 s to stabilize, 500 ms to settle. */
    private fun ScaleStandIn.client() =
        ScaleWeightClient(config, Dispatchers.IO, 500.milliseconds, 500.milliseconds, 50.milliseconds, 1500.milliseconds, 500.milliseconds)

    /**
     * Blocks until the flow completes, so each status flow must end by itself with a final status.
     */
    private fun Flow<ScaleStatus>.list() = runBlocking { toList() }

    /**
     * The statuses of a read that connected and then failed with message.
     */
    private fun failure(message: String) = listOf(ScaleStatus.Querying, ScaleStatus.Connecting, ScaleStatus.Failure(message))

    @Test
    fun `reads a settled weight in each protocol`() {
        // Reads with ScaleDataSource's own timings rather than the fast client.
        val source = ScaleDataSource(Dispatchers.IO)
        val sma = standIn(ScaleProtocol.SMA) { weight = "0012.340" }
        assertEquals(
            listOf(ScaleStatus.Querying, ScaleStatus.Connecting, ScaleStatus.Success("0012.340")),
            source.observe(sma.config).list(),
        )
        val mtSics = standIn(ScaleProtocol.MT_SICS) { weight = "-0.000" }
        // A negative zero is reported as 0.000 instead of as a negative-weight failure.
        assertEquals(ScaleStatus.Success("0.000"), source.observe(mtSics.config).list().last())
        // ENQ has no stability flag: the same value must hold for the settle duration.
        val enq = standIn(ScaleProtocol.ENQ) { weight = "7.5"; unit = "lb" }
        assertEquals(listOf(ScaleStatus.Querying, ScaleStatus.Connecting, ScaleStatus.Success("7.5")), enq.client().statusFlow().list())
        // Without a config the flow fails at once, with no Querying status.
        assertEquals(listOf(ScaleStatus.Failure("Scale is not configured")), source.observe(null).list())
    }

    @Test
    fun `a moving weight is unstable until it settles, across reconnects`() {
        for (protocol in ScaleProtocol.entries) {
            val scale = standIn(protocol) { stable = false }
            var unstable = 0
            val statuses = scale.client().statusFlow()
                .onEach { if (it is ScaleStatus.Unstable && ++unstable == 3) scale.stable = true }.list()
            assertEquals(listOf(ScaleStatus.Querying, ScaleStatus.Connecting), statuses.take(2), "$protocol")
            // Every status between Connecting and the final one is Unstable.
            assertTrue(statuses.drop(2).dropLast(1).all { it is ScaleStatus.Unstable }, "$protocol: $statuses")
            assertEquals(ScaleStatus.Success("12.345"), statuses.last(), "$protocol")
        }
        // The scale closes after every reply: the client reconnects silently within the same deadline.
        val closing = standIn(ScaleProtocol.MT_SICS) { stable = false; fault = Fault.CLOSE_AFTER_REPLY }
        val statuses = closing.client().statusFlow().onEach { if (it is ScaleStatus.Unstable) closing.stable = true }.list()
        // Exactly one Unstable reading, and no second Connecting status for the reconnect.
        assertEquals(listOf(ScaleStatus.Querying, ScaleStatus.Connecting, ScaleStatus.Unstable("12.345"), ScaleStatus.Success("12.345")), statuses)
    }

    @Test
    fun `a weight that keeps moving fails after the stability timeout`() {
        for (protocol in listOf(ScaleProtocol.SMA, ScaleProtocol.ENQ)) {
            val statuses = standIn(protocol) { stable = false }.client().statusFlow().list()
            // With 50 ms polls and a 1.5 s deadline, more than five unstable readings arrive
            // before the failure.
            assertTrue(statuses.count { it is ScaleStatus.Unstable } > 5, "$protocol: $statuses")
            assertEquals(ScaleStatus.Failure("Weight didn't stabilize"), statuses.last())
        }
    }

    @Test
    fun `error replies of the scale end the read with their failure`() {
        val cases = listOf(
            ScaleProtocol.SMA to { s: ScaleStandIn -> s.status = 'O' } to "Scale is over capacity",
            ScaleProtocol.SMA to { s: ScaleStandIn -> s.status = 'U' } to "Scale is under capacity",
            ScaleProtocol.SMA to { s: ScaleStandIn -> s.status = 'E' } to "Scale reported an error (E)",
            ScaleProtocol.SMA to { s: ScaleStandIn -> s.weight = "--------" } to "Scale response format invalid: --------",
            ScaleProtocol.SMA to { s: ScaleStandIn -> s.weight = "-12.345" } to "Scale reads a negative weight: -12.345",
            ScaleProtocol.MT_SICS to { s: ScaleStandIn -> s.status = 'O' } to "Scale is over capacity",
            ScaleProtocol.MT_SICS to { s: ScaleStandIn -> s.status = 'U' } to "Scale is under capacity",
            ScaleProtocol.MT_SICS to { s: ScaleStandIn -> s.status = 'I' } to "Scale is busy",
            ScaleProtocol.MT_SICS to { s: ScaleStandIn -> s.status = 'E' } to "Scale response format invalid: EL",
            ScaleProtocol.ENQ to { s: ScaleStandIn -> s.weight = "-5.00" } to "Scale reads a negative weight: -5.00",
            ScaleProtocol.ENQ to { s: ScaleStandIn -> s.status = 'O' } to "Scale response format invalid: OL\r\n",
        )
        for ((setup, message) in cases) {
            assertEquals(failure(message), standIn(setup.first, setup.second).client().statusFlow().list(), message)
        }
    }

    @Test
    fun `connection faults end the read with their failure`() {
        // SILENT sends no reply within the 500 ms read timeout.
        assertEquals(failure("Scale did not respond"), standIn(ScaleProtocol.SMA) { fault = Fault.SILENT }.client().statusFlow().list())
        assertEquals(failure("Scale response was incomplete"), standIn(ScaleProtocol.MT_SICS) { fault = Fault.CUT }.client().statusFlow().list())
        assertEquals(failure("Scale response was incomplete"), standIn(ScaleProtocol.ENQ) { fault = Fault.CUT }.client().statusFlow().list())
        assertEquals(failure("Scale connection failed"), standIn(ScaleProtocol.SMA) { fault = Fault.HANG_UP }.client().statusFlow().list())

        // The failure keeps the IOException as well as its message.
        val reset = standIn(ScaleProtocol.SMA) { fault = Fault.RESET }.client().statusFlow().list().last() as ScaleStatus.Failure
        assertEquals("Connection reset", reset.message)
        assertInstanceOf(IOException::class.java, reset.exception)

        // No Connecting status appears: the failure follows Querying once the 500 ms connect
        // timeout passes.
        assertEquals(
            listOf(ScaleStatus.Querying, ScaleStatus.Failure("Timed out connecting to scale")),
            standIn(ScaleProtocol.SMA) { fault = Fault.NEVER_ACCEPT }.client().statusFlow().list(),
        )
        val refused = standIn(ScaleProtocol.ENQ) { close() }.client().statusFlow().list()
        assertEquals(ScaleStatus.Querying, refused.first())
        assertInstanceOf(ConnectException::class.java, (refused.single { it is ScaleStatus.Failure } as ScaleStatus.Failure).exception)
    }
}
