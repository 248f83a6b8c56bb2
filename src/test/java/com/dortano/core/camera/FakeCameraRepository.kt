package com.dortano.core.camera

import com.dortano.core.model.IpCameraId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Keeps the saved cameras in memory; discovered cameras are set by the test. */
class FakeCameraRepository(
    vararg defined: IPCameraSettings,
    val discovered: MutableStateFlow<List<IpCameraProperties>> = MutableStateFlow(emptyList()),
) : CameraRepository {
    val defined = MutableStateFlow(defined.toList())

    override fun observeDefinedCameras() = defined
    override fun discoverDevices() = discovered
    override suspend fun getCameraSettingsByName(name: String) = defined.value.firstOrNull { it.name == name }
    override suspend fun saveSettings(settings: IPCameraSettings) =
        defined.update { list -> list.filter { it.id != settings.id } + settings }
    override suspend fun getCamera(id: IpCameraId) = defined.value.firstOrNull { it.id == id }
    override suspend fun deleteCamera(id: IpCameraId) = defined.update { list -> list.filter { it.id != id } }
    override suspend fun getCameraConnection(id: IpCameraId) = getCamera(id)?.let {
        CameraConnection(it.streamUrl, it.snapshotUrl, it.username, it.password)
    }
}
