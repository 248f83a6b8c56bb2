package com.dortano.core.images.files

import com.dortano.core.images.ImageStore
import com.dortano.core.model.FileKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/** Waits until a picture is stored under [key], or [timeoutSeconds] have passed. */
suspend fun ImageStore.awaitSaved(key: FileKey, timeoutSeconds: Double) {
    withTimeoutOrNull((timeoutSeconds * 1000).toLong()) {
        while (!exists(key)) delay(100)
    }
}
