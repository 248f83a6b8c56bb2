/*
 * Callback taking an old and a new navigation config list that does nothing with either.
 */
package com.dortano.core.navigation.listedit

class NoOpAfterCustomerView : (List<NavigationConfig>, List<NavigationConfig>) -> Unit {
    override fun invoke(p1: List<NavigationConfig>, p2: List<NavigationConfig>) {
        // no op
    }
}
