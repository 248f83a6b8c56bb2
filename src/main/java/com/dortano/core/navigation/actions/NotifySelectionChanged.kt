/*
 * After a stack change, fetches the component reached through root.childStack and, if it is a
 * DismissListener, calls onDismiss with vehicleId.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.DismissListener
import java.util.UUID

class NotifySelectionChanged(
    private val root: RootComponent,
    private val vehicleId: UUID,
) : (List<*>, List<*>) -> Unit {
    override fun invoke(oldStack: List<*>, newStack: List<*>) {
        oldStack.size
        newStack.size
        // When the component is null or another type, onDismiss is not called.
        root.childStack.a()
            .a()
            .c()
            .component()
            ?.let { it as? DismissListener }
            ?.onDismiss(id = vehicleId)
    }
}
