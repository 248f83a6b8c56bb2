/*
 * Asks the current navigation screen to open the customer with a fixed UUID, but only when that
 * screen implements CustomerNavigation.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.CustomerNavigation
import com.dortano.core.navigation.shared.NavigationState
import com.dortano.core.navigation.shared.SharedConfig
import java.util.UUID

class OpenTargetByIdAction(
    private val host: RootComponent,
    private val uuid: UUID,
) : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    /**
     * Neither list is read; a value that is not a NavigationState throws on the hard cast, and a
     * screen without CustomerNavigation makes the call a no-op.
     */
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) {
        (((host.stack.a() as com.arkivanov.decompose.router.a.a<*, *>).a().c() as NavigationState).screen as? CustomerNavigation)?.onOpenCustomerById(uuid)
    }
}
