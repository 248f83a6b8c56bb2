/*
 * Callback that navigates the root router for a package id without building any SharedConfig.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId

internal class OpenPackageSelect(
    private val root: RootComponent,
) : (PackageId) -> Unit {

    /**
     * PackageSelectTransform is a shared object; the reducer is new per call and gets root plus
     * id.value.
     */
    override fun invoke(id: PackageId) {
        root.router.navigate(
            PackageSelectTransform,
            PackageSelectReducer(
                root = root,
                packageId = id.value,
            ),
        )
    }
}
