package com.dortano.core.navigation.ticket

import com.dortano.core.leads.check.CustomerCheckState
import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.WordItem
import com.dortano.core.navigation.shared.SnackbarMessage

/**
 * Consolidated UI state for ticket screen
 */
data class TicketUiState(
    val printing: Boolean = false,
    val quickWords: List<WordItem?> = emptyList(),
    val displayZeroPriceWarning: Boolean = false,
    val leadsTicketSubmission: LeadLoadState = LeadLoadState.Idle(),
    val usesLeadsOnline: Boolean = false,
    val customerCheck: CustomerCheckState? = null,
    val messages: List<SnackbarMessage?> = emptyList(),
    val navigate: NavigationEvent? = null
)
