package com.dortano.core.data

/** Switches the app's data access between the server and the local cache. Supplied by the app. */
interface OfflineMode {
    fun enter()
    fun exit()
}
