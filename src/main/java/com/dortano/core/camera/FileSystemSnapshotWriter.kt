package com.dortano.core.camera

import com.dortano.core.common.util.cropImageFile
import dev.zacsweers.metro.Inject
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path

/**
 * Writes snapshots from a camera to the file system.
 */
@Inject
class FileSystemSnapshotWriter(private val fileSystem: FileSystem) : SnapshotWriter {
    /**
     * Each snapshot is written through the file system supplied at construction.
     */
    override suspend fun writeSnapshot(file: Path) {
        cropImageFile(fileSystem, file, 1.585772508336421)
    }
}
