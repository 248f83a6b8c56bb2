/*
 * Removes the first entry equal to commodity and appends commodity, so it ends on top.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCommodity(private val commodity: SharedConfig.Commodity) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - commodity + commodity
}
