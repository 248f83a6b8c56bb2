/*
 * Callback that navigates to a vehicle selection keyed by a customer id, not a vehicle id.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenVehicleSelect(
    private val root: RootComponent,
) : (CustomerId) -> Unit {

    /**
     * The customer id becomes customerId of SharedConfig.VehicleSelect, and VehicleSelectReducer
     * is created fresh per call.
     */
    override fun invoke(id: CustomerId) {
        root.router.navigate(
            ReplaceVehicleSelect(
                SharedConfig.VehicleSelect(customerId = id)
            ),
            VehicleSelectReducer(),
        )
    }
}
