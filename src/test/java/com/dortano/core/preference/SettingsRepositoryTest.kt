/*
 * Writes raw values through a PreferenceComponent's flowSettings under fixed keys, then reads them
 * back through its preferenceRepository's typed getters. The tests cover the mapping from keys to
 * settings and what happens with absent, mistyped or undecodable values. The component is built
 * over a preferences file in a JUnit temporary directory, so each test starts from an empty store.
 */
package com.dortano.core.preference

import com.dortano.core.common.AppContext
import com.dortano.core.model.AccountId
import com.dortano.core.model.AccountStatus
import com.dortano.core.model.CameraId
import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.Credentials
import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.ScaleProtocol
import com.dortano.core.model.UserId
import com.dortano.core.model.WebcamId
import com.dortano.core.preference.datastore.PreferenceComponent
import com.dortano.core.preference.datastore.create
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okio.Path.Companion.toPath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.UUID

class SettingsRepositoryTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Lazy because dir is injected only after the test instance is created.
     */
    private val component by lazy {
        val app = AppContext("http://127.0.0.1:1", "anon-key", false, dir.toString().toPath(), Dispatchers.IO)
        PreferenceComponent.create(app, "$dir/settings.preferences_pb".toPath())
    }
    private val store get() = component.flowSettings
    private val settings get() = component.preferenceRepository

    @Test
    fun `the scale config is read back, an unknown protocol name gives none`() = runBlocking {
        // The scale config is assembled from three keys: scale_hostname, scale_port and
        // scale_protocol.
        store.putString("scale_hostname", "127.0.0.1")
        settings.setScalePort(4001)
        store.putString("scale_protocol", "MT_SICS")
        assertEquals(ScaleConfig("127.0.0.1", 4001, ScaleProtocol.MT_SICS), settings.getScaleConfig())
        assertEquals(4001, settings.getScalePort())

        store.putString("scale_protocol", "RS232")
        // An unknown protocol name gives no config, even though hostname and port are set.
        assertNull(settings.getScaleConfig())
        // Setting a null port removes it.
        settings.setScalePort(null)
        assertNull(settings.getScalePort())
    }

    @Test
    fun `a port stored as another type is dropped`() = runBlocking {
        store.putString("scale_port", "4001")
        // A string under the port key reads as no port. The read also removes the string, as the
        // next assertion shows.
        assertNull(settings.getScalePort())
        assertNull(store.getStringOrNull("scale_port"))
    }

    @Test
    fun `the camera of a purpose is read back, an undecodable one gives none`() = runBlocking {
        assertNull(settings.getCameraId(CameraPurpose.ScaleCapture))
        // Encoded with the CameraId serializer; the ScaleCapture purpose reads the scale_camera
        // key.
        store.putString("scale_camera", Json.encodeToString(CameraId.serializer(), WebcamId("video0")))
        assertEquals(WebcamId("video0"), settings.getCameraId(CameraPurpose.ScaleCapture))
        store.putString("scale_camera", "{\"type\":\"Unknown\"}")
        // An unknown type tag gives null instead of an error.
        assertNull(settings.getCameraId(CameraPurpose.ScaleCapture))
    }

    @Test
    fun `printers, strings and the auto-picture flag are read by key`() = runBlocking {
        // An absent flag reads as false.
        assertFalse(settings.isAutoPictureEnabled())
        store.putBoolean("auto_picture", true)
        assertTrue(settings.isAutoPictureEnabled())
        store.putString("printer", "receipt")
        store.putString("label_printer", "label")
        store.putString("bol_printer", "bol")
        store.putString("image_folder", "/tmp/images")
        // The receipt, label and document printers come from printer, label_printer and
        // bol_printer, and getString reads any key.
        assertEquals(listOf("receipt", "label", "bol", "/tmp/images"),
            listOf(settings.getReceiptPrinter(), settings.getLabelPrinter(), settings.getDocumentPrinter(), settings.getString("image_folder")))
    }

    @Test
    fun `saved credentials give back their ids until cleared`() = runBlocking {
        val credentials = Credentials(AccountId(UUID.randomUUID()), UserId(UUID.randomUUID()), AccountStatus.Active)
        settings.saveCredentials(credentials)
        assertEquals(credentials.userId, settings.getUserId())
        assertEquals(credentials.accountId, settings.getAccountId())
        // Clearing removes both ids.
        settings.clearCredentials()
        assertNull(settings.getUserId())
        assertNull(settings.getAccountId())
    }
}
