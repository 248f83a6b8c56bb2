package com.dortano.core.camera

import com.dortano.core.model.IpCameraId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.dortano.stubs.OnvifCameraStandIn
import com.dortano.stubs.OnvifCameraStandIn.Profile

// Discovery multicasts: run only through the README test command (private network namespace).
class JavaIpCameraDataSourceTest {
    private val profiles = listOf(Profile("jpeg", "Jpeg", "JPEG", snapshot = false), Profile("main", "Main", "H264"))
    private val dataSource = JavaIpCameraDataSource(DefaultCameraClientFactory.Factory.create(), Dispatchers.IO)

    private fun camera(profiles: List<Profile> = this.profiles) =
        OnvifCameraStandIn("admin", "secret", profiles, byteArrayOf(1, 2, 3)).start()

    @Test
    fun `discovery lists the camera and finds a saved one by its endpoint id`() = runBlocking {
        camera().startDiscovery().use { cam ->
            val found = withTimeout(15_000) { dataSource.observeCameras().first { it.isNotEmpty() } }
            assertEquals(listOf(IpCameraProperties(cam.endpoint, "standin-cam", cam.deviceUrl)), found)

            val settings = IPCameraSettings(IpCameraId(), "camera", "onvif", cam.endpoint)
            assertEquals(CameraUrlResult.Success(cam.deviceUrl), dataSource.discoverCamera(settings))
        }
    }

    @Test
    fun `add skips a profile without snapshot and test streams the first H264 profile`() = runBlocking {
        camera().use { cam ->
            assertEquals(
                CameraUrlResult.Success("http://127.0.0.1:${cam.port}/snapshot.jpg?profile=main"),
                dataSource.addCamera(cam.deviceUrl, "admin", "secret"),
            )
            assertEquals(CameraUrlResult.Success("rtsp://127.0.0.1:554/main"), dataSource.testCamera(cam.deviceUrl, "admin", "secret"))
        }
    }

    @Test
    fun `wrong password, no snapshot profile and an unreachable camera fail with their texts`() = runBlocking {
        camera().use { cam ->
            val rejected = CameraUrlResult.Failure("Camera rejected the username or password")
            assertEquals(rejected, dataSource.addCamera(cam.deviceUrl, "admin", "wrong"))
            assertEquals(rejected, dataSource.testCamera(cam.deviceUrl, "admin", "wrong"))
        }
        camera(profiles.map { it.copy(snapshot = false) }).use { cam ->
            assertEquals(
                CameraUrlResult.Failure("Device does not have snapshot capability"),
                dataSource.addCamera(cam.deviceUrl, "admin", "secret"),
            )
        }
        val url = camera().use { it.deviceUrl }
        val failure = dataSource.addCamera(url, "admin", "secret") as CameraUrlResult.Failure
        assertTrue(failure.error.startsWith("Error getting snapshot URL: "), failure.error)
    }
}
