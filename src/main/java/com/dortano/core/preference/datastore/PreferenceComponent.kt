/*
 * Declares what a preference component provides; the empty companion lets the create extension
 * attach.
 */
package com.dortano.core.preference.datastore

import com.russhwolf.settings.coroutines.FlowSettings
import com.dortano.core.preference.PreferenceRepository

interface PreferenceComponent {
    val flowSettings: FlowSettings
    val preferenceRepository: PreferenceRepository

    companion object
}
