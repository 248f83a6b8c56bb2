/*
 * Turns a fixed UUID into a PackageId, reports it to the package info component when the package
 * destination is active, and then navigates with a PackageEdit built from the same id. The
 * move-to-end transform and a no-op two-list callback are handed together to host.navigation's a.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.a.g
import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shared.NavigationState
import com.dortano.core.navigation.shared.SharedConfig
import java.util.UUID

class PackageEditOpenAction(
    private val host: RootComponent,
    private val uuid: UUID,
) : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) {
        // This hard cast throws if the reached value is not a NavigationState.
        val nav = (host.stack.a() as com.arkivanov.decompose.router.a.a<*, *>).a().c() as NavigationState
        // Other destinations skip the selection but still reach the navigation call below.
        if (nav is NavigationState.PackageDestination) {
            nav.infoComponent.onPackageSelected(PackageId(uuid))
        }
        // The config is built fresh, so it matches an existing entry only through PackageEdit's
        // equals.
        val edit = SharedConfig.PackageEdit(PackageId(uuid))
        (host.navigation as g<SharedConfig>).a(
            PackageEditMoveToEnd(edit),
            NoOpListPairSeven(),
        )
    }
}
