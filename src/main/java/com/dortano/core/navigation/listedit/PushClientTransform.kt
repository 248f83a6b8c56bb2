/*
 * Called with a CustomerId, navigates the root router to CustomerDetailTransform with a new
 * ClientChangeNotifier owned by root.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId

/**
 * Because it implements (CustomerId) -> Unit, an instance can be passed wherever that callback
 * type is expected.
 */
internal class PushClientTransform(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    override fun invoke(id: CustomerId) {
        // Same customer id as PushCustomerTransform, but with CustomerDetailTransform and
        // ClientChangeNotifier.
        root.router.navigate(
            CustomerDetailTransform,
            ClientChangeNotifier(
                owner = root,
                itemUuid = id.value,
            ),
        )
    }
}
