package com.dortano.core.storage.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path

/**
 * Create a preferences DataStore in the file `<context>/<name>.preferences_pb`. DataStore allows
 * one active instance per file.
 */
fun createDataStore(context: Path, name: String): DataStore<Preferences> =
    PreferenceDataStoreFactory.createWithPath(produceFile = { context / "$name.preferences_pb" })
