package com.dortano.core.camera

import kotlinx.io.files.Path

/**
 * Abstraction over writing snapshots from a camera to the file system.
 */
interface SnapshotWriter {
    /**
     * Write a snapshot to the given file.
     */
    suspend fun writeSnapshot(file: Path)
}
