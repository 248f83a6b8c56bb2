/*
 * Removes every entry with the same runtime class as customerEdit and appends it at the end; a
 * null entry throws.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCustomerEdit(private val customerEdit: SharedConfig.CustomerEdit) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack
        .filter { (it!!::class.java) != customerEdit::class.java } + customerEdit
}
