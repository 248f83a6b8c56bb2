package com.dortano.core.navigation.shared

/** Text of a snackbar: a plain message or an error text. */
sealed interface SnackbarText {
    data class Plain(val text: String) : SnackbarText
    data class Error(val error: String) : SnackbarText
}
