package com.dortano.core.network.api

import com.dortano.core.model.BillOfLadingId
import com.dortano.core.model.ShipmentId
import java.util.UUID

/** The server's shipment calls. Supplied by the app. */
interface ShipmentApi {
    suspend fun createBillOfLading(shipmentId: ShipmentId, carrierId: UUID): BillOfLadingId
}
