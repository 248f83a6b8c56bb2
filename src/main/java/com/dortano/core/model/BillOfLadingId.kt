package com.dortano.core.model

import java.util.UUID

/** A bill of lading's id. */
@JvmInline
value class BillOfLadingId(val value: UUID)
