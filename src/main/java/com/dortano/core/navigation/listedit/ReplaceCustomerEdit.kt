/*
 * Drops every element whose runtime class equals the edit's class, whatever data it holds. It then
 * appends this edit, so exactly one element of that class remains, at the end.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceCustomerEdit(
    private val customerEdit: SharedConfig.CustomerEdit
) : (List<Any>) -> List<Any> {

    override fun invoke(
        customerEdits: List<Any>
    ): List<Any> {

        val filteredList =
            customerEdits.filterNot {
                it::class.java == customerEdit::class.java
            }

        return filteredList + customerEdit
    }
}
