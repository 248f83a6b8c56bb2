package com.dortano.core.preference.datastore

import com.dortano.core.common.AppContext
import com.dortano.core.preference.SettingsRepository
import me.tatarka.inject.internal.LazyMap
import me.tatarka.inject.internal.ScopedComponent
import okio.Path

class DataStorePreferenceComponent(app: AppContext, path: Path) : BasePreferenceComponent(app, path), ScopedComponent {
    // Instances are created on first access and cached per component by key
    override val _scoped: LazyMap = LazyMap()

    /**
     * Cached under a fixed key, so every read returns the same SettingsRepository. Changing the
     * key string creates a second instance.
     */
    override val settingsRepository: SettingsRepository
        get() = _scoped.get("com.dortano.core.preference.PreferenceManagerImpl") {
            // FlowSettings has its own cache entry, so its wrapper is reused.
            SettingsRepository(
                _scoped.get("com.russhwolf.settings.coroutines.FlowSettings") { flowSettings },
                app.preferencesDispatcher
            )
        }
}

/**
 * The settings component over the DataStore file [path], which must end in `.preferences_pb`.
 * Create one per file and process.
 */
fun PreferenceComponent.Companion.create(app: AppContext, path: Path): PreferenceComponent =
    DataStorePreferenceComponent(app, path)
