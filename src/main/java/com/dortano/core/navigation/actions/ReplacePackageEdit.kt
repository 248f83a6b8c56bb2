/*
 * Drops the first entry equal to packageEdit and then appends it, so packageEdit becomes the last
 * entry.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplacePackageEdit(private val packageEdit: SharedConfig.PackageEdit) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack - packageEdit + packageEdit
}
