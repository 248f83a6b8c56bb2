package com.dortano.core.model

import java.util.UUID

data class TicketCustomer(val id: UUID, val name: String?, val address: Address?)
