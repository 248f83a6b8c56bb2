/*
 * Immutable UI state holding the current ticket filter. Poko generates equals, so a StateFlow
 * skips updates whose filter compares equal.
 */
package com.dortano.core.navigation.ticketsearch

import com.dortano.core.model.TicketFilter
import dev.drewhamilton.poko.Poko

@Poko
class TicketSearchUiState (
    val searchArguments: TicketFilter = TicketFilter(
        null, null, null, null, null, null, null,
        null, null, null, null, null, null, null
    )
) {
    companion object {
        fun fromArguments(filter: TicketFilter) = TicketSearchUiState(
            searchArguments = filter
        )
    }
}
