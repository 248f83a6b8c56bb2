package com.dortano.core.network.api

import com.dortano.core.model.FileKey
import com.dortano.core.model.ShipmentId
import com.dortano.core.model.TicketId
import java.util.UUID

/** The server's signature upload. Supplied by the app. */
interface SignatureApi {
    suspend fun uploadSignature(shipmentId: ShipmentId, carrierId: UUID, ticketId: TicketId, key: FileKey)
}
