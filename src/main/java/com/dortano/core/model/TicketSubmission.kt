package com.dortano.core.model

import java.util.UUID

/** A request to submit the ticket [ticketId]. */
data class TicketSubmission(val ticketId: UUID)
