package com.dortano.core.model

import java.util.UUID

/** A ticket item's id. */
@JvmInline
value class ItemId(val value: UUID)
