/*
 * Loads the scale-capture camera id and scale config from preferences once, then publishes UI
 * state through a read-only StateFlow. Image capture and scale reading each clear ready and show
 * an indefinite snackbar with a cancel action. Cancelling or finishing removes that snackbar and
 * restores ready. dismissSnackbar removes the message that captureImage stored in pendingSnackbar.
 */
package com.dortano.core.navigation.scale

import co.touchlab.kermit.Logger
import com.dortano.core.camera.CameraConnectionError
import com.dortano.core.camera.CameraRepository
import com.dortano.core.camera.CameraSource
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.data.scale.ScaleDataSource
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cancel
import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.DisabledCameraId
import com.dortano.core.model.IpCameraId
import com.dortano.core.model.ScaleConfig
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarAction
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@Suppress("DuplicatedCode")
class ScaleViewModel(
    private val cameraRepository: CameraRepository,
    private val settings: PreferenceRepository,
) : BaseViewModel() {
    private val logger = Logger.withTag("ScaleViewModel")

    private val mutableState = MutableStateFlow(ScaleUiState())
    val state: StateFlow<ScaleUiState> = mutableState.asStateFlow()
    /**
     * Message added by captureImage; dismissSnackbar removes this same instance, then resets it to
     * null.
     */
    private var pendingSnackbar: SnackbarMessage? = null
    /**
     * Null when no scale is configured, which makes canReadScale false.
     */
    private var scaleConfig: ScaleConfig? = null

    init {
        // Runs asynchronously, so until it finishes, state keeps its initial value and scaleConfig
        // stays null.
        scope.launch {
            val cameraId = settings.getCameraId(CameraPurpose.ScaleCapture)
            scaleConfig = settings.getScaleConfig()
            // Auto capture is forced off for a DisabledCameraId, whatever the stored preference
            // says.
            mutableState.update {
                it.copy(
                    cameraId = cameraId,
                    autoCapture = settings.isAutoPictureEnabled() && cameraId !is DisabledCameraId,
                    ready = true,
                    canReadScale = scaleConfig != null,
                )
            }
        }
    }

    /**
     * Only an IpCameraId can yield a real connection; other ids, or a null from the repository,
     * return CameraConnectionError instead of throwing.
     */
    suspend fun getConnection(): CameraSource {
        val ipCameraId = state.value.cameraId
        return if (ipCameraId is IpCameraId) {
            logger.i { "getting connection for camera: ${ipCameraId}" }
            cameraRepository.getCameraConnection(ipCameraId)
                ?: CameraConnectionError("No remote camera specified")
        } else {
            CameraConnectionError("No remote camera specified")
        }
    }

    fun setAutoCapture(autoCapture: Boolean) {
        mutableState.update { it.copy(autoCapture = autoCapture) }
    }

    fun captureImage(onCaptureDone: () -> Unit) {
        mutableState.update {
            // Assigned inside the update block, which may rerun on contention, so pendingSnackbar
            // ends as the message the committed update added.
            pendingSnackbar = SnackbarFactory.create(
                "Capturing image",
                SnackbarAction(Res.string.cancel) { snackbarMessage ->
                    mutableState.update {
                        it.copy(
                            ready = true,
                            messages = it.messages - snackbarMessage,
                        )
                    }
                    onCaptureDone()
                },
                SnackbarMessageDuration.Indefinite
            )
            it.copy(
                ready = false,
                messages = it.messages + pendingSnackbar!!
            )
        }
    }

    /**
     * Requires a pending capture: if pendingSnackbar is null, as on a second call, the non-null
     * assertion throws.
     */
    fun dismissSnackbar() {
        mutableState.update {
            it.copy(
                ready = true,
                messages = it.messages - pendingSnackbar!!
            )
        }
        // Cleared after update returns because the update block may rerun and must still see the
        // message.
        pendingSnackbar = null
    }

    suspend fun readScale(): Any? {
        // Lets the cancel action cancel the calling coroutine, which aborts the suspended last()
        // with CancellationException.
        val callerContext = coroutineContext
        val message = SnackbarFactory.create(
            "Reading scale",
            SnackbarAction(Res.string.cancel) { callerContext.cancel() },
            SnackbarMessageDuration.Indefinite
        )
        return try {
            mutableState.update { scaleUiState ->
                scaleUiState.copy(
                    ready = false,
                    messages = scaleUiState.messages + message
                )
            }
            // last() returns the flow's final value once it completes and throws
            // NoSuchElementException if nothing is emitted.
            ScaleDataSource(Dispatchers.IO).observe(scaleConfig).last()
        } finally {
            // Runs on success, failure and cancellation alike, so the snackbar is always removed
            // and ready restored.
            mutableState.update { it.copy(ready = true, messages = it.messages - message) }
        }
    }
}
