package com.dortano.core.navigation.shared

import java.util.UUID

/** A screen that takes the item another screen handed back. */
interface DismissListener {
    fun openItem(item: UUID)
}
