package com.dortano.core.navigation.shared

/** A message shown until the user confirms it with OK. */
class WithOkMessage(val message: String)
