package com.dortano.core.navigation.shared

/** How long a snackbar stays: briefly, or until dismissed. */
enum class SnackbarMessageDuration { Short, Indefinite }
