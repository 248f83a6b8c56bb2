/*
 * Takes the before and after config lists and discards them, serving as an empty two-list
 * callback.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class NoOpListPairOne : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) = Unit
}
