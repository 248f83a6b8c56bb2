/*
 * Moves one customer edit config to the end of a config list by equality, appending it when it is
 * not already there.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class CustomerEditMoveToEnd(
    private val edit: SharedConfig.CustomerEdit,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * For example, [Edit, View] becomes [View, Edit]; only the first equal entry is removed.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.minus(edit).plus(edit)
}
