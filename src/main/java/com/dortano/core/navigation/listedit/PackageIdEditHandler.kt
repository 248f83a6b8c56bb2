/*
 * Turns a PackageId into one router call on the root. It passes a PackageEditSubmit wrapping a
 * fresh PackageEdit config for that id, together with a PackageEditCancel.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

internal class PackageIdEditHandler(private val root: RootComponent) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.router.a(
            PackageEditSubmit(SharedConfig.PackageEdit(packageId)),
            PackageEditCancel(),
        )
    }
}
