package com.dortano.core.common.util

import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits a fresh listing of the directory each time the upstream flow emits
class DirectoryListingFlow(
    private val upstream: Flow<Any?>,
    private val directory: Path,
    private val glob: String,
) : Flow<List<Path>> {
    /**
     * Upstream values only trigger a listing; their content is ignored and the directory is reread
     * each time.
     */
    override suspend fun collect(collector: FlowCollector<List<Path>>) = upstream.collect(DirectoryEntryCollector(collector, directory, glob))
}
