/*
 * Hands a selected package id back by popping the top entry and offering the id to the root's
 * channel.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.pop
import com.dortano.core.model.PackageId

internal class PackageSelection(
    private val root: RootComponent,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        root.stack.pop { root.channel?.trySend(packageId) }
    }
}
