package com.dortano.core.model

import java.util.UUID

/** A business client's id; a new client gets a random one. */
@JvmInline
value class BusinessClientId(val value: UUID = UUID.randomUUID())
