package com.dortano.core.model

/** An error text for the host to show. */
data class ErrorMessage(val message: String) : NavigationEvent
