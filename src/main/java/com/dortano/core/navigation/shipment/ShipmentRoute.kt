package com.dortano.core.navigation.shipment

import com.dortano.core.model.BillOfLadingId

/**
 * Navigation instructions emitted by [ShipmentListComponent] for the hosting UI to consume.
 */
sealed interface ShipmentRoute {
    /**
     * Requests navigation to the bill-of-lading identified by [bolId].
     */
    data class NavigateToShipment(val bolId: BillOfLadingId) : ShipmentRoute
}
