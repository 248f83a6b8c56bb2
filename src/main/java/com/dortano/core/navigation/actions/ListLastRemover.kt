/*
 * Removes the last config when at least two are present, otherwise returns the input list itself.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

object ListLastRemover : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [X, Y] gives [X]; [X] stays [X] and [] stays [].
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.takeIf { it.size > 1 }?.dropLast(1) ?: list
}
