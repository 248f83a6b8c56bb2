/*
 * Adapts a downstream collector of directory listings so that every upstream value, whatever it
 * holds, triggers a fresh glob listing.
 */
package com.dortano.core.common.util

import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.flow.FlowCollector

class DirectoryEntryCollector<T>(
    private val delegate: FlowCollector<List<Path>>,
    private val directory: Path,
    private val glob: String,
) : FlowCollector<T> {
    /**
     * The emitted value itself is discarded; only its arrival matters.
     */
    override suspend fun emit(value: T) = delegate.emit(directory.listDirectoryEntries(glob))
}
