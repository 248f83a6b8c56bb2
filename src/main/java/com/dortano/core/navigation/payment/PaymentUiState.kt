/*
 * Holds one immutable snapshot of the payment screen: the ticket, busy, paid and printing flags,
 * leads submission status, fingerprint image path and error messages.
 */
package com.dortano.core.navigation.payment

import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.Ticket
import kotlinx.io.files.Path

data class PaymentUiState(
    val ticket: Ticket? = null,
    val busy: Boolean = false,
    val usingLeads: Boolean = false,
    val leadsSubmitStatus: LeadLoadState = LeadLoadState.Idle(),
    val fingerprintImage: Path? = null,
    val paid: Boolean = false,
    val printing: Boolean = false,
    val errorMessages: List<String> = emptyList(),
)
