/*
 * Holds a function that builds a PaymentViewModel from two UUIDs, a TicketId and a flag.
 */
package com.dortano.core.navigation.payment

import com.dortano.core.model.TicketId
import java.util.UUID

class PaymentFactory(
    val create: (UUID, UUID, TicketId, Boolean) -> PaymentViewModel,
)
