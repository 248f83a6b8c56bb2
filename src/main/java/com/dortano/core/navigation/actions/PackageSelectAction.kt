/*
 * Turns a fixed UUID into a PackageId and passes it to the package info component, ignoring both
 * config lists.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.NavigationState
import com.dortano.core.navigation.shared.SharedConfig
import java.util.UUID

// Meldet die Paket-Auswahl an die Info-Komponente, falls das Paketziel aktiv ist.
class PackageSelectAction(
    private val host: RootComponent,
    private val uuid: UUID,
) : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) {
        // The hard cast throws when the reached value is not a NavigationState.
        val state = (host.stack.a() as com.arkivanov.decompose.router.a.a<*, *>).a().c() as NavigationState
        // Any destination other than PackageDestination returns here, so the selection is dropped
        // without an error.
        val nav = state as? NavigationState.PackageDestination ?: return
        nav.infoComponent.onPackageSelected(PackageId(uuid))
    }
}
