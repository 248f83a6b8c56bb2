/*
 * Moves one customer view config to the end of a config list by equality, appending it when
 * absent.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class CustomerViewMoveToEnd(
    private val view: SharedConfig.CustomerView,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * [View, Edit] gives [Edit, View]; only the first equal entry is removed.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.minus(view).plus(view)
}
