/*
 * Checks that the edit component loads a stored camera into its text fields, writes the edited
 * fields back through the repository and deletes the camera. The fake repository is seeded with
 * one camera, so each assertion reads the same stored entry.
 */
package com.dortano.core.navigation.cameraedit

import com.dortano.core.camera.FakeCameraRepository
import com.dortano.core.camera.IPCameraSettings
import com.dortano.core.model.IpCameraId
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
class EditCameraComponentTest {
    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `fields load, save back with blank credentials as null, and the camera can be deleted`() = runTest {
        val id = IpCameraId()
        val repository = FakeCameraRepository(
            IPCameraSettings(id, "gate", "onvif", "urn:1", username = "admin", password = "pw", snapshotUrl = "http://127.0.0.1/s.jpg"),
        )
        val component = EditCameraComponent(repository, id)
        // The seed sets no stream URL, and that field loads as an empty string rather than null.
        assertEquals(listOf("gate", "", "http://127.0.0.1/s.jpg", "admin", "pw"), listOf(
            component.nameState.value, component.streamUrlState.value, component.snapshotUrlState.value,
            component.usernameState.value, component.passwordState.value,
        ))

        component.nameState.value = "yard"
        // A username of only a space is saved as no username, so the expected settings leave it
        // out. The stream URL comes back as an empty string, not null, and the name edit and
        // password carry through.
        component.usernameState.value = " "
        component.saveSettings()
        assertEquals(
            IPCameraSettings(id, "yard", "onvif", "urn:1", password = "pw", streamUrl = "", snapshotUrl = "http://127.0.0.1/s.jpg"),
            repository.getCamera(id),
        )

        // After deletion the repository has no entry for the id at all.
        component.deleteCamera()
        assertEquals(null, repository.getCamera(id))
    }
}
