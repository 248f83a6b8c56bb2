/*
 * Bundles the shipment list component and a bill-of-lading open callback, forwarding
 * ComponentContext to the supplied context.
 */
package com.dortano.core.navigation.shipment

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.BillOfLadingId

class ShipmentWrapper(
    private val component: ComponentContext,
    val shipmentList: ShipmentListComponent,
    val onOpenShipment: (BillOfLadingId) -> Unit,
) : ComponentContext by component
