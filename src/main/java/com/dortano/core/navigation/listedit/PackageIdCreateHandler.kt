/*
 * Turns a PackageId into one router call on the root. It passes a PackageEditSaver wrapping a
 * fresh PackageEdit config for that id, together with a PackageEditNoOp.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

internal class PackageIdCreateHandler(private val root: RootComponent) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.router.a(
            PackageEditSaver(SharedConfig.PackageEdit(packageId)),
            PackageEditNoOp(),
        )
    }
}
