/*
 * Pops the top entry, then sends the package id into the root's channel once the pop has
 * completed.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.PackageId

internal class PackageEditOpen(
    private val root: RootComponent,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.stack.pop { root.channel?.trySend(packageId) }
    }
}
