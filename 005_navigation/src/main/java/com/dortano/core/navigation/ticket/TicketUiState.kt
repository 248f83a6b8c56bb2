package com.dortano.core.navigation.ticket

import com.dortano.core.leads.check.CustomerCheckState
import com.dortano.core.model.LeadsSubmissionState

/**
 * Consolidated UI state for ticket screen
 */
data class TicketUiState(
    val printing: Boolean = false,
    val quickWords: List<QuickWord?> = emptyList(),
    val displayZeroPriceWarning: Boolean = false,
    private val leadsTicketSubmission: LeadsSubmissionState = LeadsSubmissionState.Idle(),
    val usesLeadsOnline: Boolean = false,
    val customerCheck: CustomerCheckState? = null,
    val messages: List<Message?> = emptyList(),
    val navigate: NavigationEvent? = null
)
