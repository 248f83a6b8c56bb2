/*
 * Callback that turns a bill of lading id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.BillOfLadingId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenShipmentEdit(
    private val root: RootComponent,
) : (BillOfLadingId) -> Unit {

    /**
     * This builds the same SharedConfig.Shipment as OpenShipmentDetail, but under
     * ShipmentEditChild with ShipmentEditReducer.
     */
    override fun invoke(id: BillOfLadingId) {
        root.router.navigate(
            ShipmentEditChild(
                SharedConfig.Shipment(shipmentId = id)
            ),
            ShipmentEditReducer(),
        )
    }
}
