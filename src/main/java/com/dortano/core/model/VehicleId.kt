package com.dortano.core.model

import java.util.UUID

/** A vehicle's id; a new vehicle gets a random one. */
@JvmInline
value class VehicleId(val value: UUID = UUID.randomUUID())
