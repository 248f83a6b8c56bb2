package com.dortano.core.images

import com.dortano.core.model.FileKey
import kotlinx.io.files.Path

/** Local picture storage. Supplied by the app. */
interface ImageStore {
    suspend fun save(source: Path, key: FileKey)
    suspend fun exists(key: FileKey): Boolean
}
