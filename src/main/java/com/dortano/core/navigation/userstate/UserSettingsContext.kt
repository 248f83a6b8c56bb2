/*
 * Pairs a user settings component with a back callback, delegating ComponentContext to the wrapped
 * context.
 */
package com.dortano.core.navigation.userstate

import com.arkivanov.decompose.ComponentContext

class UserSettingsContext(
    private val componentContext: ComponentContext,
    val userSettingsComponent: UserSettingsComponent,
    val onBack: () -> Unit
): ComponentContext by componentContext
