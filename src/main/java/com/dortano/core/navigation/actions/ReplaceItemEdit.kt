/*
 * Removes the first equal itemEdit entry and appends itemEdit, so it ends up last.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceItemEdit(private val itemEdit: SharedConfig.ItemEdit) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - itemEdit + itemEdit
}
