/*
 * Center-crops a JPEG in place to a target aspect ratio and carries its EXIF over, and reports
 * newly created JPEGs in a watched directory. Cropping reads the pixels and metadata, trims the
 * longer side, re-encodes the pixels, then writes the original EXIF back into the new file. For
 * watching, a WatchService feeds batches of events into DirectoryListingFlow, an initial listing
 * is emitted first, and reportNewestFile picks out files by creation time.
 */
package com.dortano.core.common.util

import co.touchlab.kermit.Logger
import com.ashampoo.kim.Kim
import com.ashampoo.kim.format.ImageMetadata
import com.ashampoo.kim.input.use
import com.ashampoo.kim.jvm.readMetadata
import com.ashampoo.kim.model.TiffOrientation
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.WatchService
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime
import javax.imageio.ImageIO
import kotlin.io.path.absolutePathString
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readAttributes
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import java.nio.file.Path as JavaPath

suspend fun cropImageFile(
    system: FileSystem,
    sourcePath: Path,
    aspectRatio: Double,
) {
    withContext(Dispatchers.IO) {
        val file = sourcePath.toJavaFile()
        val image = ImageIO.read(file)
        val metadata = Kim.readMetadata(file)
        // Rotated orientations swap width and height, so the ratio is inverted.
        val aspectRatio = if (metadata != null && metadata.isRotated) 1 / aspectRatio else aspectRatio
        if (image != null) {
            // aspectRatio is the target width-to-height ratio, and the excess side is trimmed equally
            // from both ends. For example, 4000x3000 at 1.0 keeps a 3000-wide strip starting at
            // x=500.
            val cropped = if (image.width > aspectRatio * image.height) {
                val w = (image.height * aspectRatio).toInt()
                image.getSubimage((image.width - w) / 2, 0, w, image.height)
            } else {
                // Tall case, for example 3000x4000 at 1.0: 3000 is not greater than 4000, so h is
                // 3000 and the strip starts at y=500.
                val h = (image.width / aspectRatio).toInt()
                image.getSubimage(0, (image.height - h) / 2, image.width, h)
            }
            // The re-encoded file holds only the pixels, so the original EXIF is written back
            // below when there is any.
            ImageIO.write(cropped, "jpg", file)
            val exif = metadata?.exif?.createOutputSet()
            if (exif != null) {
                // The cropped image is read before the output stream truncates the file.
                val croppedBytes = file.readBytes()
                com.ashampoo.kim.output.OutputStreamByteWriter(file.outputStream()).use { writer ->
                    val reader = com.ashampoo.kim.input.JvmInputStreamByteReader(croppedBytes.inputStream(), croppedBytes.size.toLong())
                    // Only the EXIF segment is rewritten, so the image data just encoded is not
                    // re-encoded.
                    com.ashampoo.kim.format.jpeg.JpegRewriter.updateExifMetadataLossless(reader, writer, exif)
                }
            }
        } else {
            Logger.e("Could not read file: ${file.absolutePath}")
        }
    }
}

private val ImageMetadata.isRotated get(): Boolean {
    // A missing orientation tag counts as not rotated.
    val rotation = findShortValue(com.ashampoo.kim.format.tiff.constant.TiffTag.TIFF_TAG_ORIENTATION) ?: return false
    // Only the four orientations that turn the image by 90 degrees swap width and height.
    return when (TiffOrientation.of(rotation.toInt())) {
        TiffOrientation.ROTATE_LEFT,
        TiffOrientation.ROTATE_RIGHT,
        TiffOrientation.MIRROR_HORIZONTAL_AND_ROTATE_RIGHT,
        TiffOrientation.MIRROR_HORIZONTAL_AND_ROTATE_LEFT,
        -> true

        else -> false
    }
}

suspend fun reportNewestFile(
    system: FileSystem,
    path: Path,
    onNewest: (Path) -> Unit,
) {
    // Starting at the current time means files already present, including those in the initial
    // listing, are never reported. Only files created strictly later are reported.
    var latest = FileTime.fromMillis(Clock.System.now().toEpochMilliseconds())
    watchDirectoryFiles(JavaPath.of(system.resolvePathString(path)), "*.jpg")
    .collect { files ->
        for (file in files) {
            val created = file.readAttributes<BasicFileAttributes>().creationTime()
            // Raising latest on each report means a file is reported once, even when later batches
            // list it again.
            if (created > latest) {
                latest = created
                onNewest(Path(file.absolutePathString()))
            }
        }
    }
}

fun JavaPath.createWatchService(): WatchService = registerWatchService(
    StandardWatchEventKinds.ENTRY_CREATE,
    StandardWatchEventKinds.ENTRY_MODIFY,
    StandardWatchEventKinds.OVERFLOW,
    StandardWatchEventKinds.ENTRY_DELETE,
)

/**
 * The service belongs to this path's file system, and the path is registered for exactly the given
 * kinds.
 */
fun JavaPath.registerWatchService(vararg kinds: WatchEvent.Kind<*>): WatchService =
    fileSystem.newWatchService().also { service ->
        register(service, kinds)
    }

fun WatchService.watchEvents(): Flow<List<WatchEvent<*>>> = flow {
    // Each pass emits the events of one signalled key, until the collecting coroutine is
    // cancelled.
    while (currentCoroutineContext().isActive) {
        emitNextEvents(this@watchEvents)
    }
}

fun watchDirectoryFiles(directory: JavaPath, glob: String): Flow<List<JavaPath>> {
    // The service is created when this function is called and closed when collection ends.
    val watchService = directory.createWatchService()
    return DirectoryListingFlow(watchService.watchEvents(), directory, glob)
    .onStart { emit(directory.listDirectoryEntries(glob)) }
    .onCompletion { watchService.close() }
    .flowOn(Dispatchers.IO)
}
