/*
 * Identical in effect to OpenTargetByIdAction: it calls onOpenCustomerById with its UUID on the
 * current screen if that screen implements CustomerNavigation.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.CustomerNavigation
import com.dortano.core.navigation.shared.NavigationState
import com.dortano.core.navigation.shared.SharedConfig
import java.util.UUID

class ReopenTargetByIdAction(
    private val host: RootComponent,
    private val uuid: UUID,
) : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    /**
     * Both lists are unused; a non-NavigationState value throws, and a screen lacking
     * CustomerNavigation is skipped.
     */
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) {
        (((host.stack.a() as com.arkivanov.decompose.router.a.a<*, *>).a().c() as NavigationState).screen as? CustomerNavigation)?.onOpenCustomerById(uuid)
    }
}
