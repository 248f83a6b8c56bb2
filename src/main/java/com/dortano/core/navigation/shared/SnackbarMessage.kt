package com.dortano.core.navigation.shared

/** A snackbar shown by a screen. Compared by identity, so removing one leaves an equal other in place. */
class SnackbarMessage(
    val text: SnackbarText,
    val action: SnackbarAction?,
    val duration: SnackbarMessageDuration,
    val isError: Boolean,
)
