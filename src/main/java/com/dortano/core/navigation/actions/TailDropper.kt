/*
 * Removes the tail config when more than one is present, so the list never becomes empty through
 * this step.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object TailDropper : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B, C] becomes [A, B]; [] is returned as given.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
