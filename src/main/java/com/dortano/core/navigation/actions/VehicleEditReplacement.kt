/*
 * Pushes a vehicle edit entry for the vehicle id, passing null as its second argument, on top of
 * the current entry.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.VehicleId
import com.dortano.core.navigation.shared.SharedConfig

internal class VehicleEditReplacement(
    private val root: RootComponent,
) : (VehicleId) -> Unit {
    override fun invoke(vehicleId: VehicleId) {
        root.stack.push(SharedConfig.VehicleEdit(vehicleId, null))
    }
}
