/*
 * Drops the trailing config of a list only when the size exceeds one, keeping at least one entry.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object ListTailTrimmer : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B, C] becomes [A, B]; [A] is returned unchanged.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
