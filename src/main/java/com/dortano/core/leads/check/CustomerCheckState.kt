package com.dortano.core.leads.check

/** A ticket customer's check with the leads (online reporting) service: running, or its [Checked.result]. */
sealed interface CustomerCheckState {
    data object Checking : CustomerCheckState
    data class Checked(val result: String) : CustomerCheckState
}
