package com.dortano.core.model

import java.util.UUID

@JvmInline
value class CategoryId(val value: UUID)
