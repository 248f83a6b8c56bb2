/*
 * Drops the last config from a list of two or more entries; empty and single-entry lists come back
 * unchanged.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object SingleListTailDropper : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B] gives [A]; [A] stays [A].
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
