package com.dortano.core.model

import java.util.UUID

/** A ticket's id. */
@JvmInline
value class TicketId(val value: UUID)
