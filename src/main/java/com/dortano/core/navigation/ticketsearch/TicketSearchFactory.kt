/*
 * Holds a lambda that builds a TicketSearchViewModel from a UUID.
 */
package com.dortano.core.navigation.ticketsearch

import java.util.UUID

class TicketSearchFactory(
    val create: (UUID) -> TicketSearchViewModel
)
