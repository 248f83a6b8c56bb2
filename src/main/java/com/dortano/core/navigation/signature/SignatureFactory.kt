package com.dortano.core.navigation.signature

import com.dortano.core.model.ShipmentId
import com.dortano.core.model.TicketId
import java.util.UUID

/**
 * Holds the function that provides [SignatureComponent] instances.
 */
class SignatureFactory(
    val create: (shipmentId: ShipmentId, carrierId: UUID, ticketId: TicketId) -> SignatureComponent
)
