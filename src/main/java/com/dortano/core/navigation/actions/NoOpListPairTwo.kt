/*
 * Ignores the before and after config lists, giving a two-list callback with no effect.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class NoOpListPairTwo : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) = Unit
}
