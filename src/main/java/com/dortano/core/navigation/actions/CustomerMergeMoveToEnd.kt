/*
 * Moves one customer merge config to the end of a config list by equality, appending it when
 * absent.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class CustomerMergeMoveToEnd(
    private val merge: SharedConfig.CustomerMerge,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [Merge, Home] gives [Home, Merge]; an earlier duplicate of the merge config is left in
     * place.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.minus(merge).plus(merge)
}
