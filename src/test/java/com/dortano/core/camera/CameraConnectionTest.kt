package com.dortano.core.camera

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import com.dortano.stubs.OnvifCameraStandIn

class CameraConnectionTest {
    private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 42, 0xFF.toByte(), 0xD9.toByte())

    private fun snapshot(challenges: List<String>, password: String) =
        OnvifCameraStandIn("admin", "p&ss", listOf(OnvifCameraStandIn.Profile("main", "Main", "H264")), jpeg, challenges)
            .start().use { cam ->
                CameraConnection(null, "http://127.0.0.1:${cam.port}/snapshot.jpg?profile=main", "admin", password)
                    .use { runBlocking { it.fetchSnapshot() } }
            }

    @Test
    fun `snapshot retries once with Digest, or Basic when only Basic is offered`() {
        assertEquals(CameraResult.Success(jpeg), snapshot(listOf("Basic", "Digest"), "p&ss"))
        assertEquals(CameraResult.Success(jpeg), snapshot(listOf("Basic"), "p&ss"))
        val connection = CameraConnection("rtsp://127.0.0.1:554/main", null, "admin", "p&ss")
        assertEquals("rtsp://admin:p%26ss@127.0.0.1:554/main", connection.buildStreamUrl())
    }

    @Test
    fun `wrong password and a missing snapshot URL give errors`() {
        assertEquals(
            CameraResult.Error("Problem getting snapshot. HTTP status: 401 Unauthorized"),
            snapshot(listOf("Digest"), "wrong"),
        )
        val connection = CameraConnection("rtsp://127.0.0.1:554/main", null, "admin", "p&ss")
        assertEquals(CameraResult.Error("No snapshot URL available"), runBlocking { connection.fetchSnapshot() })
    }
}
