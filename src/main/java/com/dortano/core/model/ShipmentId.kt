package com.dortano.core.model

import java.util.UUID

/** A shipment's id. */
@JvmInline
value class ShipmentId(val value: UUID)
