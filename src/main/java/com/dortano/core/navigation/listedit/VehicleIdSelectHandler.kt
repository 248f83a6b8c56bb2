/*
 * Turns a VehicleId into one router call on the root, passing VehicleIdLookup and a VehicleIdSaver
 * built from the root and the id's value.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.VehicleId

internal class VehicleIdSelectHandler(
    private val root: RootComponent,
) : (VehicleId) -> Unit {
    override fun invoke(vehicleId: VehicleId) {
        root.router.a(
            VehicleIdLookup,
            VehicleIdSaver(root, vehicleId.value),
        )
    }
}
