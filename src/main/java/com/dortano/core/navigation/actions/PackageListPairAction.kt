package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

/**
 * Called with the stack before and after a change; does nothing.
 */
class PackageListPairAction(): (oldItems: List<SharedConfig>, newItems: List<SharedConfig>) -> Unit {
    override fun invoke(oldItems: List<SharedConfig>, newItems: List<SharedConfig>) {
        // Nothing to do once the stack has changed.
    }
}
