/*
 * Passes SelectVehicleTransformer and a callback carrying root and the vehicle id's raw value to
 * root.stack.a.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.VehicleId

class SelectVehicle(private val root: RootComponent) : (VehicleId) -> Unit {
    override fun invoke(id: VehicleId) {
        root.stack.a(SelectVehicleTransformer, SelectVehicleCallback(root, id.value))
    }
}
