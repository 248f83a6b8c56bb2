package com.dortano.core.auth.setup

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.dortano.core.common.AppContext
import com.dortano.core.storage.datastore.createDataStore

object SessionDataStores {
    /**
     * Create the "session" DataStore.
     *
     * @param appContext App context wrapper
     * @return DataStore instance
     */
    fun createSessionDataStore(appContext: AppContext): DataStore<Preferences> {
        // Changing this name points at different storage, so sessions saved earlier would no longer be
        // found.
        return createDataStore(
            directory = appContext.dataDirectory(),
            name = "session"
        )
    }
}
