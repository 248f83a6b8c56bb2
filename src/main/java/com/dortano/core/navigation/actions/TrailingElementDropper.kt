/*
 * Drops the trailing config of a list with at least two entries, otherwise returns the list
 * itself.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object TrailingElementDropper : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [X, Y, Z] becomes [X, Y]; a list with one entry is kept whole.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
