package com.dortano.core.storage.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path

/**
 * Create a preferences DataStore in the file `<directory>/<name>.preferences_pb`. DataStore allows
 * one active instance per file.
 */
fun createDataStore(directory: Path, name: String): DataStore<Preferences> =
    PreferenceDataStoreFactory.createWithPath(produceFile = { directory / "$name.preferences_pb" })
