/*
 * Moves the edit to the end. minus removes only its first equal occurrence and plus appends it, so
 * an absent edit is simply added.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplacePackageEdit(
    private val edit: SharedConfig.PackageEdit
) : (List<SharedConfig.ListItem>) -> List<SharedConfig.ListItem> {
    override fun invoke(
        items: List<SharedConfig.ListItem>
    ): List<SharedConfig.ListItem> {
        return items.minus(edit).plus(edit)
    }
}
