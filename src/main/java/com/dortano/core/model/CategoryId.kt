package com.dortano.core.model

import java.util.UUID

/** A commodity category's id. */
@JvmInline
value class CategoryId(val value: UUID)
