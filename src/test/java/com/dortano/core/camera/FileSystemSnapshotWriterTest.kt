package com.dortano.core.camera

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FileSystemSnapshotWriterTest {
    @Test
    fun `a snapshot is cropped in place to the ID-1 card ratio`(@TempDir dir: File) = runBlocking {
        val file = File(dir, "snapshot.jpg")
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file)
        FileSystemSnapshotWriter(SystemFileSystem).writeSnapshot(Path(file.path))
        val image = ImageIO.read(file)
        assertEquals(400 to 252, image.width to image.height)
    }
}
