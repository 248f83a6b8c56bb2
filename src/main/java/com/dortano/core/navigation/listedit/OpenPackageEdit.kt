/*
 * Callback that turns a package id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenPackageEdit(
    private val root: RootComponent,
) : (PackageId) -> Unit {

    /**
     * The id becomes packageId of SharedConfig.PackageEdit, and a new PackageEditReducer is
     * created each call.
     */
    override fun invoke(id: PackageId) {
        root.router.navigate(
            ReplacePackageEdit(
                SharedConfig.PackageEdit(packageId = id)
            ),
            PackageEditReducer(),
        )
    }
}
