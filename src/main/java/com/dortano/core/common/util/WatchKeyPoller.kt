package com.dortano.core.common.util

import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Waits in a child coroutine for a [WatchKey] from [service], emits its events, then resets it.
 */
internal suspend fun FlowCollector<List<WatchEvent<*>>>.emitNextEvents(service: WatchService) {
    coroutineScope {
        val keyRef = Ref.ObjectRef<WatchKey>()
        // The take runs interruptibly, so cancelling the watch ends the wait at once.
        val job = launch { WatchKeyTaker(keyRef, service).take() }
        job.join()
        // This stays null if the child was cancelled before take returned, and nothing is emitted
        // then.
        val key: WatchKey = keyRef.element ?: return@coroutineScope

        emit(key.pollEvents())
        // Without reset, the key is not queued again and events stop.
        key.reset()
    }
}
