package com.dortano.core.camera

import com.dortano.core.model.WebcamId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WebcamTest {
    @Test
    fun `webcams are listed through the FFmpeg v4l2 input`() = runBlocking {
        // Needs the FFmpeg natives of this machine's architecture (and libpulse0, installed by .ci/run).
        assertNotNull(WebcamFinder.inputFormat)
        val webcams = DesktopCameraDataSource(Dispatchers.IO).observeWebcams().first()
        assertTrue(webcams.keys.all { it is WebcamId }, webcams.toString())
    }

    @Test
    fun `one node per physical device, standalone nodes kept, sorted by index`() {
        val nodes = listOf(
            V4l2Node("/dev/video3", 3, null),
            V4l2Node("/dev/video1", 1, "usb-a"),
            V4l2Node("/dev/video0", 0, "usb-a"),
            V4l2Node("/dev/video2", 2, "usb-b"),
        )
        assertEquals(listOf(0, 2, 3), DeviceSelector.selectPreferred(nodes).map { it.index })
    }
}
