package com.dortano.core.navigation.shared

/** A snackbar's button; [action] gets the message it belongs to. */
class SnackbarAction(val label: String, val action: (SnackbarMessage) -> Unit)
