package com.dortano.core.common

import kotlinx.coroutines.CoroutineDispatcher
import okio.Path

/**
 * What the app hands the core: the Supabase project, whether this is a debug build, the folder
 * for local data and the dispatcher settings are read and written on.
 */
class AppContext(
    val supabaseUrl: String,
    val supabaseKey: String,
    val isDebug: Boolean,
    private val dataDir: Path,
    val preferencesDispatcher: CoroutineDispatcher,
) {
    fun dataDirectory(): Path = dataDir
}
