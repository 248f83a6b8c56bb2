/*
 * Takes the before and after config lists and returns Unit without reading them, as an empty
 * callback.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class NoOpListPairThree : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) = Unit
}
