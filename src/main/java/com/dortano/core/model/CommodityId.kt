package com.dortano.core.model

import java.util.UUID

/** A commodity's id; a new commodity gets a random one. */
@JvmInline
value class CommodityId(val value: UUID = UUID.randomUUID())
