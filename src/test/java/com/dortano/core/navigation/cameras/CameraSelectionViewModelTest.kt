/*
 * Checks how the camera selection view model merges saved cameras with discovered ones, names new
 * cameras, and saves a discovered camera before handing its id to the selection callback. Each
 * test builds its view model on one fake repository, which holds two saved cameras and a fixed
 * discovered list.
 */
package com.dortano.core.navigation.cameras

import com.dortano.core.camera.FakeCameraRepository
import com.dortano.core.camera.IPCameraSettings
import com.dortano.core.camera.IpCameraProperties
import com.dortano.core.model.IpCameraId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class CameraSelectionViewModelTest {
    /**
     * Its ONVIF id matches the first discovered camera, so that device is shown as this saved
     * entry and not listed a second time.
     */
    private val saved = IPCameraSettings(IpCameraId(), "camera", "onvif", "urn:1")
    /**
     * A manually added camera with no ONVIF type or id; it is never marked as discovered.
     */
    private val manual = IPCameraSettings(IpCameraId(), "camera1", null, null, snapshotUrl = "http://127.0.0.1/s.jpg")
    private val repository = FakeCameraRepository(
        saved, manual,
        discovered = MutableStateFlow(listOf(
            IpCameraProperties("urn:1", "front", "http://127.0.0.1:1/onvif/device_service"),
            IpCameraProperties("urn:2", null, "http://127.0.0.1:2/onvif/device_service"),
        )),
    )

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `defined cameras come first, then discovered ones not yet saved`() = runTest {
        val list = CameraSelectionViewModel(repository).cameraList.first()
        // Saved cameras come first in stored order. The unnamed discovered device is listed under
        // its ONVIF id. "camera" counts as discovered because its id appears in the discovered
        // list.
        assertEquals(listOf("camera", "camera1", "urn:2"), list.map { it.name })
        assertEquals(listOf(true, false, true), list.map { it.discovered })
        assertEquals(listOf("urn:1", null, "urn:2"), list.map { it.onvifId })
    }

    @Test
    fun `a new camera gets the first free name and a discovered one is saved before it is selected`() = runTest {
        val viewModel = CameraSelectionViewModel(repository)
        val selected = mutableListOf<IpCameraId>()
        viewModel.addCamera { selected += it }
        // "camera" and "camera1" are taken, so the first free name is "camera2".
        assertEquals("camera2", repository.getCamera(selected.single())?.name)

        // The last entry is the discovered device that is not yet saved.
        val discovered = viewModel.cameraList.first().last()
        viewModel.selectCamera(discovered) { selected += it }
        val settings = repository.getCamera(selected.last())
        // The saved settings reuse the list entry's id, take the ONVIF id as the name and record
        // the "onvif" type. The selection callback receives that same id.
        assertEquals(IPCameraSettings(discovered.id, "urn:2", "onvif", "urn:2"), settings)
        // The view model is idle again once the save and selection have finished.
        assertTrue(viewModel.idleState.value)
    }
}
