package com.dortano.core.navigation.shipment

import com.dortano.core.model.ShipmentId
import java.util.UUID

/**
 * Holds the function that creates [ShipmentListComponent] instances.
 */
class RouteFactory(
    val create: (shipmentId: ShipmentId, carrierId: UUID) -> ShipmentListComponent
)
