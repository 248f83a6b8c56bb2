package com.dortano.core.navigation.signature

import com.dortano.core.model.Ticket

/**
 * Captures the latest view state emitted by [SignatureComponent].
 *
 * @property tabletModel Value loaded for the signature pad, if any.
 * @property ticket Latest ticket snapshot tied to the current signing flow.
 * @property errorMessages Error messages for the UI.
 * @property isSigned Indicates whether the signature has been submitted and the ticket closed.
 */
data class SignatureUiState(
    val tabletModel: String? = null,
    val ticket: Ticket? = null,
    val errorMessages: List<String> = emptyList(),
    val isSigned: Boolean = false
)
