/*
 * Loads one camera's settings into editable text flows and saves the edited values back. A
 * coroutine started on creation seeds the flows from the repository, and saveSettings rebuilds
 * IPCameraSettings from them plus fields kept from the loaded record.
 */
package com.dortano.core.navigation.cameraedit

import com.dortano.core.camera.CameraRepository
import com.dortano.core.camera.IPCameraSettings
import com.dortano.core.model.IpCameraId
import com.dortano.core.navigation.shared.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EditCameraComponent(
    private val repository: CameraRepository,
    private val cameraId: IpCameraId,
) : BaseViewModel() {

    /**
     * Holds the loaded record, which is null until loading finishes or if the camera is not found;
     * saveSettings takes serviceType and serviceName from it.
     */
    private val _settingsFlow = MutableStateFlow<IPCameraSettings?>(null)
    val settingsFlow: StateFlow<IPCameraSettings?> = _settingsFlow.asStateFlow()

    val nameState = MutableStateFlow("")
    val streamUrlState = MutableStateFlow("")
    val snapshotUrlState = MutableStateFlow("")
    val usernameState = MutableStateFlow("")
    val passwordState = MutableStateFlow("")

    init {
        scope.launch {
            // If getCamera returns null, every field flow stays an empty string.
            repository.getCamera(cameraId)?.let { settings ->
                _settingsFlow.value = settings
                nameState.value = settings.name
                streamUrlState.value = settings.streamUrl ?: ""
                snapshotUrlState.value = settings.snapshotUrl ?: ""
                usernameState.value = settings.username ?: ""
                passwordState.value = settings.password ?: ""
            }
        }
    }

    /**
     * A blank username or password is saved as null, so "  " becomes null, while the URLs are
     * saved as typed.
     */
    fun saveSettings() {
        scope.launch {
            repository.saveSettings(
                IPCameraSettings(
                    id = cameraId,
                    name = nameState.value,
                    username = usernameState.value.ifBlank { null },
                    password = passwordState.value.ifBlank { null },
                    streamUrl = streamUrlState.value,
                    snapshotUrl = snapshotUrlState.value,
                    serviceType = _settingsFlow.value?.serviceType,
                    serviceName = _settingsFlow.value?.serviceName
                )
            )
        }
    }
    /**
     * Suspends, so the caller supplies the coroutine.
     */
    suspend fun deleteCamera(){
        repository.deleteCamera(cameraId)
    }
}
