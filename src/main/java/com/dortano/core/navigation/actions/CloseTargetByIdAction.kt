/*
 * Reports a dismissal for a fixed UUID to the current navigation screen, but only when that screen
 * implements DismissListener; both config lists are ignored.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.DismissListener
import com.dortano.core.navigation.shared.NavigationState
import com.dortano.core.navigation.shared.SharedConfig
import java.util.UUID

class CloseTargetByIdAction(
    private val host: RootComponent,
    private val uuid: UUID,
) : (List<SharedConfig>, List<SharedConfig>) -> Unit {
    /**
     * The hard cast to NavigationState throws for any other type, while the safe cast on screen
     * turns a non-listener screen into a silent no-op.
     */
    override fun invoke(before: List<SharedConfig>, after: List<SharedConfig>) {
        (((host.stack.a() as com.arkivanov.decompose.router.a.a<*, *>).a().c() as NavigationState).screen as? DismissListener)?.onDismissed(uuid)
    }
}
