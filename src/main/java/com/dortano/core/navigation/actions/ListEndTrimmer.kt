/*
 * Trims the last config off a list with more than one entry, so the first entry can never be
 * removed.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object ListEndTrimmer : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B, C] becomes [A, B]; a single-entry list is kept.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
