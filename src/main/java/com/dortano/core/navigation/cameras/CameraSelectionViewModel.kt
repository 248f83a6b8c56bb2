/*
 * Builds a selectable camera list by merging saved camera settings with devices found by
 * discovery, and creates or picks a camera for the caller. Saved onvif entries are flagged as
 * discovered when a found device's address equals their service name. Found devices that match no
 * saved entry are appended as unsaved entries. addCamera and selectCamera share one idle flag, so
 * a call to either is ignored while the other is still running; each launches in scope, saves
 * settings when needed, then passes the camera id to the callback.
 */
package com.dortano.core.navigation.cameras

import com.dortano.core.camera.CameraRepository
import com.dortano.core.camera.IPCameraSettings
import com.dortano.core.model.IpCameraId
import com.dortano.core.navigation.shared.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * View-model listing defined and discovered cameras for selection.
 */

class CameraSelectionViewModel(
    private val cameraRepository: CameraRepository,
) : BaseViewModel() {
    /**
     * While false, calls to addCamera and selectCamera do nothing, so a repeated tap cannot launch
     * a second save; it is set back to true after the callback returns.
     */
    private val idleFlag = MutableStateFlow(true)
    val idleState: StateFlow<Boolean> = idleFlag

    /**
     * Recomputed whenever either source emits: saved cameras come first, then each found device
     * whose address matches no saved serviceName, with a new IpCameraId created on every emission.
     */
    val cameraList: Flow<List<CameraProperties>> = combine(
        cameraRepository.observeDefinedCameras(),
        cameraRepository.discoverDevices()
    ) { definedCameras, discoveredCameras ->
        definedCameras.map { cs ->
            val onvifId = cs.serviceName
            // Only onvif entries with a service name can match a found device; all other saved
            // entries take the else branch with discovered false.
            if (cs.serviceType == "onvif" && onvifId != null) {
                CameraProperties(
                    id = cs.id,
                    name = cs.name,
                    onvifId = onvifId,
                    settings = cs,
                    discovered = discoveredCameras.any { device ->
                        device.address == onvifId
                    },
                )
            } else {
                CameraProperties(
                    id = cs.id,
                    name = cs.name,
                    onvifId = null,
                    settings = cs,
                    discovered = false,
                )
            }
        } + discoveredCameras.filter { device ->
            definedCameras.none { it.serviceName == device.address }
        }.map { device ->
            CameraProperties(
                id = IpCameraId(),
                name = device.name ?: device.address,
                onvifId = device.address,
                discovered = true,
                settings = null,
            )
        }
    }

    fun addCamera(cameraSelected: (IpCameraId) -> Unit) {
        if (idleFlag.value) {
            idleFlag.value = false
            scope.launch {
                var index = 0
                // Probes camera, camera1, camera2 and so on until no saved settings carry that
                // name; if camera and camera1 exist, index ends at 2 and the new name is camera2.
                while (cameraRepository.getCameraSettingsByName(nextCameraName(index)) != null) {
                    index += 1
                }
                val settings = IPCameraSettings(
                    id = IpCameraId(),
                    name = nextCameraName(index),
                    serviceType = null,
                    serviceName = null,
                    address = null,
                    username = null,
                    password = null,
                    host = null,
                )
                // Saved before the callback, so the id handed on already refers to stored
                // settings.
                cameraRepository.saveSettings(settings)
                cameraSelected(settings.id)
                idleFlag.value = true
            }
        }
    }

    fun selectCamera(camera: CameraSelectionViewModel.CameraProperties,
                     cameraSelected: (IpCameraId) -> Unit) {
        if (idleFlag.value) {
            idleFlag.value = false
            scope.launch {
                // Existing settings are used as they are, without saving again; a found-only
                // device gets onvif settings built from its entry and saved, keeping the entry's
                // id for the callback.
                val settings = camera.settings ?: IPCameraSettings(
                    id = camera.id,
                    name = camera.name,
                    serviceType = "onvif",
                    serviceName = camera.onvifId,
                    address = null,
                    username = null,
                    password = null,
                    host = null,
                ).also { settings -> cameraRepository.saveSettings(settings) }
                cameraSelected(settings.id)
                idleFlag.value = true
            }
        }
    }

    /**
     * Index 0 gives plain "camera"; any other index is appended, so 3 gives "camera3".
     */
    private fun nextCameraName(index: Int): String {
        return "camera${if (0 == index) "" else index.toString()}"
    }

    /**
     * settings is null only for found devices with no saved entry, and onvifId is null for saved
     * entries that are not onvif.
     */
    data class CameraProperties(
        val id: IpCameraId,
        val name: String,
        val onvifId: String?,
        val settings: IPCameraSettings?,
        val discovered: Boolean,
    )
}
