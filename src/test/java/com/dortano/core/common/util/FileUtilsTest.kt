package com.dortano.core.common.util

import com.ashampoo.kim.Kim
import com.ashampoo.kim.format.tiff.constant.TiffTag
import com.ashampoo.kim.jvm.readMetadata
import com.ashampoo.kim.model.MetadataUpdate
import com.ashampoo.kim.model.TiffOrientation
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Path as JavaPath
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FileUtilsTest {
    @TempDir
    lateinit var dir: JavaPath

    /** A 400x300 JPEG, with an EXIF orientation when [orientation] is given. */
    private fun jpeg(name: String, orientation: TiffOrientation?): File {
        val bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        return dir.resolve(name).toFile().apply {
            writeBytes(orientation?.let { Kim.update(bytes, MetadataUpdate.Orientation(it)) } ?: bytes)
        }
    }

    private fun File.size() = ImageIO.read(this).let { it.width to it.height }

    @Test
    fun `crops a JPEG to the card ratio and keeps a rotated orientation`() = runBlocking {
        val plain = jpeg("plain.jpg", null)
        val rotated = jpeg("rotated.jpg", TiffOrientation.ROTATE_RIGHT)
        cropImageFile(SystemFileSystem, Path(plain.path), 1.585772508336421)
        cropImageFile(SystemFileSystem, Path(rotated.path), 1.585772508336421)
        assertEquals(400 to 252, plain.size())
        // Orientation 6 stands the picture up, so the stored pixels are cropped to the inverse ratio.
        assertEquals(189 to 300, rotated.size())
        assertEquals(6.toShort(), Kim.readMetadata(rotated)?.findShortValue(TiffTag.TIFF_TAG_ORIENTATION))
    }

    @Test
    fun `reports a JPEG created after the watch began and stops when cancelled`() = runBlocking {
        Files.createFile(dir.resolve("old.jpg"))
        delay(50)
        val reported = Channel<Path>(Channel.UNLIMITED)
        val watch = CoroutineScope(Dispatchers.Default).launch {
            reportNewestFile(SystemFileSystem, Path(dir.toString())) { reported.trySend(it) }
        }
        delay(300)
        Files.write(dir.resolve("note.txt"), byteArrayOf(1))
        Files.write(dir.resolve("new.jpg"), byteArrayOf(1))
        assertEquals(dir.toRealPath().resolve("new.jpg").toString(), withTimeout(5.seconds) { reported.receive() }.toString())
        // The blocking WatchService.take() is interrupted, so cancelling ends the watch at once.
        withTimeout(2.seconds) { watch.cancelAndJoin() }
        assertEquals(null, reported.tryReceive().getOrNull())
    }

    @Test
    fun `copies a file into new folders`() = runBlocking {
        val bytes = Random(7).nextBytes(100_000)
        val source = dir.resolve("a.bin").also { Files.write(it, bytes) }
        val target = Path(dir.toString()).joinPath("sub", "deep", "b.bin")
        copyFile(SystemFileSystem, Path(source.toString()), target)
        assertArrayEquals(bytes, target.toJavaFile().readBytes())
        assertEquals(dir.toRealPath().resolve("sub/deep/b.bin").toString(), SystemFileSystem.resolvePathString(target))
    }
}
