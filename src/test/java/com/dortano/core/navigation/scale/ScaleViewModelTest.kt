/*
 * Checks how ScaleViewModel builds its state from the camera, scale and auto-picture settings, how
 * it reads the scale, and how the capture snackbar ends. `Settings` answers only those three
 * reads, FakeCameraRepository holds the single IP camera, and ScaleStandIn answers as an SMA scale
 * on a local port. With the unconfined main dispatcher, the state is up to date as soon as the
 * constructor or a call returns, so the tests read `state.value` directly.
 */
package com.dortano.core.navigation.scale

import com.dortano.core.camera.CameraConnection
import com.dortano.core.camera.CameraResult
import com.dortano.core.camera.FakeCameraRepository
import com.dortano.core.camera.IPCameraSettings
import com.dortano.core.model.AccountId
import com.dortano.core.model.CameraId
import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.Credentials
import com.dortano.core.model.DisabledCameraId
import com.dortano.core.model.IpCameraId
import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.ScaleProtocol
import com.dortano.core.model.UserId
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.network.scale.ScaleStatus
import com.dortano.core.preference.PreferenceRepository
import com.dortano.stubs.ScaleStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class ScaleViewModelTest {
    /**
     * The snapshot URL, user name and password are what the expected CameraConnection is built
     * from.
     */
    private val camera = IPCameraSettings(IpCameraId(), "scale cam", "onvif", "urn:1", username = "admin", password = "pw",
        snapshotUrl = "http://127.0.0.1:1/snapshot.jpg")
    private val cameras = FakeCameraRepository(camera)

    /** The settings the scale screen reads; the other members are not used by it. */
    private class Settings(val camera: CameraId?, val scale: ScaleConfig?, val autoPicture: Boolean) : PreferenceRepository {
        // The camera id is returned only for the ScaleCapture purpose; any other purpose gets
        // null.
        override suspend fun getCameraId(purpose: CameraPurpose) = camera.takeIf { purpose == CameraPurpose.ScaleCapture }
        override suspend fun getScaleConfig() = scale
        override suspend fun isAutoPictureEnabled() = autoPicture
        override suspend fun getString(key: String): String? = null
        override suspend fun getReceiptPrinter(): String? = null
        override suspend fun getLabelPrinter(): String? = null
        override suspend fun getDocumentPrinter(): String? = null
        override suspend fun getUserId(): UserId? = null
        override suspend fun getAccountId(): AccountId? = null
        override suspend fun saveCredentials(credentials: Credentials) = Unit
        override suspend fun clearCredentials() = Unit
        override suspend fun setScalePort(port: Int?) = Unit
        override suspend fun getScalePort(): Int? = null
    }

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `the scale camera from the settings gives the connection, a disabled one an error source`() = runTest {
        val viewModel = ScaleViewModel(cameras, Settings(camera.id, null, autoPicture = true))
        // canReadScale is false because the scale config is null; autoCapture follows the enabled
        // auto-picture setting.
        assertEquals(ScaleUiState(autoCapture = true, cameraId = camera.id, canReadScale = false, ready = true), viewModel.state.value)
        // The connection takes the camera's snapshot URL and login; its first field is null.
        assertEquals(CameraConnection(null, camera.snapshotUrl, "admin", "pw"), viewModel.getConnection())

        val disabled = ScaleViewModel(cameras, Settings(DisabledCameraId, null, autoPicture = true))
        // With the disabled camera id, autoCapture stays false even though the auto-picture
        // setting is true.
        assertEquals(false, disabled.state.value.autoCapture)
        // Fetching from the disabled camera's connection returns an error result and does not
        // throw.
        assertEquals(CameraResult.Error("No remote camera specified"), disabled.getConnection().fetchSnapshot())
    }

    @Test
    fun `readScale reads the configured scale and takes its snackbar away`() = runTest {
        // `use` closes the scale's port after the block, even when an assertion fails.
        ScaleStandIn(ScaleProtocol.SMA).use { scale ->
            val viewModel = ScaleViewModel(cameras, Settings(null, ScaleConfig("127.0.0.1", scale.port, ScaleProtocol.SMA), false))
            // canReadScale becomes true as soon as a scale config is present.
            assertEquals(true, viewModel.state.value.canReadScale)
            // The SMA ScaleStandIn reports "12.345", and readScale returns it as a Success.
            assertEquals(ScaleStatus.Success("12.345"), viewModel.readScale())
            // The expected state leaves messages and autoCapture at the ScaleUiState defaults, so
            // the read leaves no snackbar behind.
            assertEquals(ScaleUiState(cameraId = null, canReadScale = true, ready = true), viewModel.state.value)
        }
    }

    @Test
    fun `capture shows a snackbar whose cancel or dismiss makes the screen ready again`() = runTest {
        val viewModel = ScaleViewModel(cameras, Settings(camera.id, null, false))
        // Counts calls to the capture callback.
        var done = 0
        viewModel.captureImage { done++ }
        val message = viewModel.state.value.messages.single() as SnackbarMessage
        // While a capture is pending, the screen is not ready.
        assertEquals(false, viewModel.state.value.ready)
        message.action!!.action(message)
        // The snackbar's action makes the screen ready, calls the callback once and clears the
        // message.
        assertEquals(listOf(true, 1), listOf(viewModel.state.value.ready, done))
        assertEquals(emptyList<Any>(), viewModel.state.value.messages)

        viewModel.captureImage { done++ }
        // Dismissing the snackbar also makes the screen ready and clears the message.
        viewModel.dismissSnackbar()
        assertEquals(true to emptyList<Any>(), viewModel.state.value.ready to viewModel.state.value.messages)
    }
}
