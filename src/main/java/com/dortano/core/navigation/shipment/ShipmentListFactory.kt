package com.dortano.core.navigation.shipment

import com.dortano.core.model.ShipmentId
import java.util.UUID

/**
 * Holds the function that creates [ShipmentListComponent] instances.
 */
class ShipmentListFactory(
    val create: (shipmentId: ShipmentId, carrierId: UUID) -> ShipmentListComponent
)
