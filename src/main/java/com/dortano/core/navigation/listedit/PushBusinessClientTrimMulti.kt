/*
 * Callback that navigates the root router for a business client id without building a
 * SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BusinessClientId

internal class PushBusinessClientTrimMulti(
    private val root: RootComponent,
) : (BusinessClientId) -> Unit {

    /**
     * TrimLastWhenMulti is a shared object; the id's raw value goes to PackageChangeNotifier as
     * itemUuid, with root as owner.
     */
    override fun invoke(id: BusinessClientId) {
        root.router.navigate(
            TrimLastWhenMulti,
            PackageChangeNotifier(
                owner = root,
                itemUuid = id.value,
            ),
        )
    }
}
