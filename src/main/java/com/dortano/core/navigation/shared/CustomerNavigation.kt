package com.dortano.core.navigation.shared

import java.util.UUID

/** A screen that takes the customer the user picked. */
interface CustomerNavigation {
    fun selectCustomer(id: UUID)
}
