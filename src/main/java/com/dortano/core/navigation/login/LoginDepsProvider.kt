package com.dortano.core.navigation.login

/**
 * Creates the login screen's view model; supplied by the app.
 */
class LoginDepsProvider(val create: () -> LoginViewModel)
