/*
 * Removes the final config from a list that holds at least two entries; shorter lists pass through
 * as they are.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object LastItemRemover : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B] gives [A]; [] and [A] are returned as given.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
