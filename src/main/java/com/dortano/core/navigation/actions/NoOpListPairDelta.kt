/*
 * Two-list callback whose invoke ignores both lists and has no effect.
 */
package com.dortano.core.navigation.actions

class NoOpListPairDelta : Function2<List<Any>, List<Any>, Unit> {
    override fun invoke(list: List<Any>, list2: List<Any>) {
    }
}
