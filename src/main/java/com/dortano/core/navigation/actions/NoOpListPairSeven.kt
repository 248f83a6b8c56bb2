/*
 * Ignores both config lists it receives; PackageEditOpenAction passes it as the callback beside
 * its move-to-end transform.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class NoOpListPairSeven : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) = Unit
}
