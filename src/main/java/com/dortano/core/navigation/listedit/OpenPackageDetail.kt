/*
 * Callback that navigates the root router for a package id without building any SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId

internal class OpenPackageDetail(
    private val root: RootComponent,
) : (PackageId) -> Unit {

    /**
     * PackageDetailTransform is a shared object; only the reducer is new, taking root and the raw
     * id.value.
     */
    override fun invoke(id: PackageId) {
        root.router.navigate(
            PackageDetailTransform,
            PackageDetailReducer(
                root = root,
                packageId = id.value,
            ),
        )
    }
}
