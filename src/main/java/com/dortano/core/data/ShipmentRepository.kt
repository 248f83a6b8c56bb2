package com.dortano.core.data

import com.dortano.core.model.BillOfLadingSave
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.Shipment
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Shipments and their bills of lading. Supplied by the app. */
interface ShipmentRepository {
    fun observeShipment(shipmentId: UUID): Flow<Shipment?>
    suspend fun saveBillOfLading(save: BillOfLadingSave, userId: UUID)
    suspend fun shipmentsFor(id: BusinessClientId): List<Shipment>
}
