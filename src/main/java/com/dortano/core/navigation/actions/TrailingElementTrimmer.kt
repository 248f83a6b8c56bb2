/*
 * Trims the final config from lists longer than one and leaves shorter lists exactly as they are.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object TrailingElementTrimmer : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [A, B] gives [A], while [A] and [] pass through unchanged.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
