package com.dortano.core.navigation.login

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.Credentials

/**
 * The login screen's component: its context, its view model and the call that opens the main
 * screen with the signed-in credentials.
 */
class LoginComponent(
    componentContext: ComponentContext,
    val viewModel: LoginViewModel,
    val navigateToMain: (Credentials, Boolean) -> Unit,
) : ComponentContext by componentContext
