/*
 * Callback that navigates the root router for a customer id without building a SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId

internal class PushCustomerTrimMore(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * TrimLastWhenMore is a shared object; VehicleChangeNotifier gets root as owner and id.value
     * as itemUuid.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            TrimLastWhenMore,
            VehicleChangeNotifier(
                owner = root,
                itemUuid = id.value,
            ),
        )
    }
}
