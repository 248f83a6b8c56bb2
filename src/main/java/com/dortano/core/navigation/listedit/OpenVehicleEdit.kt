/*
 * Callback that turns a vehicle id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.VehicleId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenVehicleEdit(
    private val root: RootComponent,
) : (VehicleId) -> Unit {

    /**
     * The config gets the id positionally and null for its second parameter; VehicleEditReducer is
     * new each call.
     */
    override fun invoke(id: VehicleId) {
        root.router.navigate(
            ReplaceVehicleEdit(
                SharedConfig.VehicleEdit(id, null)
            ),
            VehicleEditReducer(),
        )
    }
}
