package com.dortano.core.navigation.shared

import java.util.UUID

/** A screen that can open the signing of a ticket. */
interface SignNavigation {
    fun openSign(ticket: UUID)
}
