/*
 * Drops the first entry equal to customerView and appends it, so it ends on top, e.g. [V, X]
 * becomes [X, V].
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCustomerView(private val customerView: SharedConfig.CustomerView) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - customerView + customerView
}
