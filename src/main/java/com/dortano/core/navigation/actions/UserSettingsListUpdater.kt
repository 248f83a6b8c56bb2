package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

// Moves the user settings to the end of the list, dropping their earlier occurrence.
class UserSettingsListUpdater(private val userSettings: SharedConfig.UserSettings) : Function1<List<Any>, List<Any>> {
    override fun invoke(list: List<Any>): List<Any> {
        // Only the first equal item is removed; if none matches, the settings are simply appended.
        val list2 = list - userSettings
        return list2 + userSettings
    }
}
