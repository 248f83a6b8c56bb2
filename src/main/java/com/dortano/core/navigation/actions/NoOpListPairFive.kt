/*
 * Accepts a before and an after config list and does nothing with either, filling a two-list
 * callback slot.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class NoOpListPairFive : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) = Unit
}
