/*
 * Callback that navigates the root router for a business client id without building a
 * SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BusinessClientId

internal class PushBusinessClientTrimPlural(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {

    /**
     * TrimLastWhenPlural is a shared object; TicketChangeNotifier gets root as owner and id.value
     * as itemUuid.
     */
    override fun invoke(id: BusinessClientId) {
        root.router.navigate(
            TrimLastWhenPlural,
            TicketChangeNotifier(
                owner = root,
                itemUuid = id.value,
            ),
        )
    }
}
