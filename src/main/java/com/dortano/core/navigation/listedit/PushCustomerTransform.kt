/*
 * Callback that navigates the root router for a customer id without building a SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId

internal class PushCustomerTransform(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * CustomerTransform is a shared object; CustomerChangeNotifier gets root as owner and id.value
     * as itemUuid.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            CustomerTransform,
            CustomerChangeNotifier(
                owner = root,
                itemUuid = id.value,
            ),
        )
    }
}
