package com.dortano.core.model

import java.util.UUID

/** A package's id. */
@JvmInline
value class PackageId(val value: UUID)
