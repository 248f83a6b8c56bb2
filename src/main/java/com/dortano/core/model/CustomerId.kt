package com.dortano.core.model

import java.util.UUID

/** A customer's id; a new customer gets a random one. */
@JvmInline
value class CustomerId(val value: UUID = UUID.randomUUID())
