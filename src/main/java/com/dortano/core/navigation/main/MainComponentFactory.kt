package com.dortano.core.navigation.main

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.AccountId
import com.dortano.core.model.UserId

/**
 * Builds the main screen for the signed-in account and user; the last argument returns to
 * login. Supplied by the app.
 */
class MainComponentFactory(val create: (ComponentContext, AccountId, UserId, () -> Unit) -> MainComponent)
