/*
 * Turns a VehicleId into one router call on the root, passing VehicleIdDismiss and a
 * VehicleIdOpener built from the root and the id's value.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.VehicleId

internal class VehicleIdOpenHandler(
    private val root: RootComponent,
) : (VehicleId) -> Unit {
    override fun invoke(vehicleId: VehicleId) {
        root.router.a(
            VehicleIdDismiss,
            VehicleIdOpener(root, vehicleId.value),
        )
    }
}
