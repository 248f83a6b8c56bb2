package com.dortano.core.model

import java.util.UUID

/** The customer of a ticket. */
data class TicketCustomer(val id: UUID, val name: String?, val address: Address?)
