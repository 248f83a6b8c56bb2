package com.dortano.core.navigation.shared

object UserMessages {
    /** A message the user confirms with OK. */
    fun okMessage(str: String) = WithOkMessage(str)
}
