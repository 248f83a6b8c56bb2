package com.dortano.core.common.util

import java.nio.file.WatchKey
import java.nio.file.WatchService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlin.jvm.internal.Ref

class WatchKeyTaker(
    private val keyRef: Ref.ObjectRef<WatchKey>,
    private val watchService: WatchService,
) {
    // Blocks on the IO dispatcher until the watch service delivers the next key
    suspend fun take() = runInterruptible(Dispatchers.IO) { takeKey(keyRef, watchService) }

    /**
     * The key goes into the shared ref instead of being returned, so the caller reads it after
     * take completes.
     */
    private fun takeKey(ref: Ref.ObjectRef<WatchKey>, service: WatchService) {
        ref.element = service.take()
    }
}
