/*
 * Opens one Preferences DataStore at the given path when constructed and exposes it as flow
 * settings; subclasses supply the settings repository, which is returned as the preference
 * repository.
 */
package com.dortano.core.preference.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.russhwolf.settings.ExperimentalSettingsImplementation
import com.russhwolf.settings.coroutines.FlowSettings
import com.russhwolf.settings.datastore.DataStoreSettings
import com.dortano.core.common.AppContext
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.preference.SettingsRepository
import okio.Path

@OptIn(ExperimentalSettingsImplementation::class)
abstract class BasePreferenceComponent(val app: AppContext,  private val path: Path) : PreferenceComponent {
    abstract val settingsRepository: SettingsRepository
    /**
     * Built once per instance, so every flowSettings read wraps this same store.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.createWithPath(produceFile = { path })

    /**
     * Each read creates a new DataStoreSettings wrapper over the shared store.
     */
    final override val flowSettings: FlowSettings
        get() = DataStoreSettings(dataStore)

    final override val preferenceRepository: PreferenceRepository
        get() = settingsRepository
}
