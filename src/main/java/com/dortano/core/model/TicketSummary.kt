package com.dortano.core.model

import java.util.UUID
import kotlin.time.Instant

/** A ticket in an activity list: its id, display number and date. */
data class TicketSummary(val id: UUID, val number: String?, val date: Instant)
