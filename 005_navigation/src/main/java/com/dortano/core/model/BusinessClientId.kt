package com.dortano.core.model

import java.util.UUID

@JvmInline
value class BusinessClientId(val value: UUID = UUID.randomUUID())
