/*
 * Builds a PackageEdit config from the id and hands its transformer and a new callback to
 * root.stack.a.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

class OpenPackageEdit(private val root: RootComponent) : (PackageId) -> Unit {
    override fun invoke(id: PackageId) {
        root.stack.a(OpenPackageEditTransformer(SharedConfig.PackageEdit(id)), OpenPackageEditCallback())
    }
}
