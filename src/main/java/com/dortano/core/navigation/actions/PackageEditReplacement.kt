/*
 * Pushes a package edit entry for the id, making the same stack change as PackageEditNavigation
 * and keeping the current top beneath it.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.SharedConfig

internal class PackageEditReplacement(
    private val root: RootComponent,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.stack.push(SharedConfig.PackageEdit(packageId))
    }
}
