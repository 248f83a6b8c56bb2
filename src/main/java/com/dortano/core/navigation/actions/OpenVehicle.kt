/*
 * Passes OpenVehicleTransformer and a callback holding root and the vehicle id's raw value to
 * root.stack.a.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.VehicleId

class OpenVehicle(private val root: RootComponent) : (VehicleId) -> Unit {
    override fun invoke(id: VehicleId) {
        root.stack.a(OpenVehicleTransformer, OpenVehicleCallback(root, id.value))
    }
}
