/*
 * Wraps plain text in a snackbar message, which by default is short, not an error and has no
 * action button.
 */
package com.dortano.core.navigation.shared

object SnackbarFactory {
    /** A snackbar with plain [message] text. */
    fun create(
        message: String,
        action: SnackbarAction? = null,
        duration: SnackbarMessageDuration = SnackbarMessageDuration.Short,
        isError: Boolean = false,
    ) = SnackbarMessage(SnackbarText.Plain(message), action, duration, isError)
}
