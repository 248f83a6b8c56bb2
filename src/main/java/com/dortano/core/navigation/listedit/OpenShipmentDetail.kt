/*
 * Callback that turns a bill of lading id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BillOfLadingId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenShipmentDetail(
    private val root: RootComponent,
) : (BillOfLadingId) -> Unit {

    /**
     * The id is stored as shipmentId in SharedConfig.Shipment, with a fresh ShipmentDetailReducer
     * each call.
     */
    override fun invoke(id: BillOfLadingId) {
        root.router.navigate(
            ShipmentDetailChild(
                SharedConfig.Shipment(shipmentId = id)
            ),
            ShipmentDetailReducer(),
        )
    }
}
