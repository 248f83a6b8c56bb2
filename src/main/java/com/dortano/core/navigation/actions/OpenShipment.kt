/*
 * Builds a Shipment config from the bill of lading id and passes its transformer and a new
 * callback to root.stack.a.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.BillOfLadingId
import com.dortano.core.navigation.shared.SharedConfig

class OpenShipment(private val root: RootComponent) : (BillOfLadingId) -> Unit {
    override fun invoke(id: BillOfLadingId) {
        root.stack.a(OpenShipmentTransformer(SharedConfig.Shipment(id)), OpenShipmentCallback())
    }
}
