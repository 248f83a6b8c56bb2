/*
 * Drops the last config of a list unless that would empty it; lists of size zero or one are
 * returned unchanged.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object LastEntryDropper : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B, C] gives [A, B], while [A] stays [A].
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
