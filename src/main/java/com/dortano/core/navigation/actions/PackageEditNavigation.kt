/*
 * Opens package editing by pushing a package edit entry for the id; back pops it to show the prior
 * entry again.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

internal class PackageEditNavigation(
    private val root: RootComponent,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.stack.push(SharedConfig.PackageEdit(packageId))
    }
}
