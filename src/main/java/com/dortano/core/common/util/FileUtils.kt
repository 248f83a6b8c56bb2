package com.dortano.core.common.util

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.asByteWriteChannel
import io.ktor.utils.io.copyAndClose
import kotlinx.io.buffered
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import java.io.File

/**
 * Converts a [Path] to an absolute string representation by resolving it
 * with this [FileSystem].
 *
 * @param path The path to resolve.
 * @return The resolved path as a String.
 */
fun FileSystem.resolvePathString(path: Path): String {
    // The path must exist, because resolve fails on a missing file, and symbolic links come back
    // resolved to their targets.
    return resolve(path).toString()
}

/**
 * Copies a file from a source path to a target path using the provided [fileSystem].
 *
 * The file content is streamed through byte channels.
 * The parent directory of the target file is created if it doesn't exist.
 *
 * @param sourcePath The path to the file to be copied.
 * @param targetPath The destination path where the file contents will be copied.
 */
suspend fun copyFile(
    fileSystem: FileSystem,
    sourcePath: Path,
    targetPath: Path
) {
    // Ensure the parent directory of the target path exists.
    targetPath.parent?.let { parentDir ->
        fileSystem.createDirectories(parentDir)
    }

    // Open the source file for reading, buffered.
    fileSystem.source(sourcePath).buffered().use { source ->
        // Open or create the target file for writing, buffered.
        // If the file exists, it will be overwritten.
        fileSystem.sink(targetPath).buffered().use { targetSink ->
            // Convert both sides to byte channels and copy; copyAndClose closes the write channel.
            ByteReadChannel(source).copyAndClose(targetSink.asByteWriteChannel())
        }
    }
}

/**
 * Joins a base path with one or more segments, separated by "/".
 *
 * @param segments The segments to join to the path.
 * @return A new path with the segments joined.
 */
fun Path.joinPath(vararg segments: String): Path {
    // The base path's string form is the first element, so with no segments the result is the
    // original path rebuilt from its own string.
    val pathSegments = listOf(this.toString()) + segments
    // Segments are joined as plain text, so Path("a/b").joinPath("c", "d") gives "a/b/c/d".
    return Path(pathSegments.joinToString("/"))
}

/**
 * The [File] at this path, for APIs that need java.io.
 */
fun Path.toJavaFile(): File = File(toString())
