package com.dortano.core.navigation.signature

import com.dortano.core.network.api.SignatureApi
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.model.FileKey
import com.dortano.core.model.ShipmentId
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Drives the signature screen lifecycle by coordinating ticket loading, signature pad lookup and final submission.
 */
class SignatureComponent(
    private val signatureService: SignatureApi,
    private val ticketRepository: TicketRepository,
    private val settings: PreferenceRepository,
    private val shipmentId: ShipmentId,
    private val carrierId: UUID,
    private val ticketId: TicketId
) : BaseViewModel() {

    private val _state = MutableStateFlow(SignatureUiState())

    /**
     * Stream of UI state updates emitted as the component reacts to repository changes and user interactions.
     */
    val state: StateFlow<SignatureUiState> = _state.asStateFlow()

    private var signed = false

    init {
        ticketRepository.observeTicket(ticketId)
            .onEach { ticket ->
                _state.update { it.copy(ticket = ticket) }
            }
            .launchIn(scope)

        scope.launch {
            // A null result leaves tabletModel null. This runs alongside ticket observation, so
            // either may update state first.
            settings.getString("signature_pad")?.let { path ->
                _state.update { it.copy(tabletModel = path) }
            }
        }
    }

    /**
     * Submits the provided [signatureKey] and marks the underlying ticket as closed.
     */
    fun submitSignature(signatureKey: FileKey) {
        // The flag is set before launching, so a second call is ignored even while the first
        // upload is still running. It is reset only when the submission fails.
        if (signed) return
        signed = true
        scope.launch {
            try {
                signatureService.uploadSignature(shipmentId, carrierId, ticketId, signatureKey)
                // Runs only after uploadSignature returns. If the upload throws, the ticket is not
                // closed and isSigned stays false.
                ticketRepository.setStatus(ticketId.value, TicketStatus.CLOSED, carrierId)
                _state.update { it.copy(isSigned = true) }
            } catch (e: Exception) {
                // The error is shown and the user can submit again.
                signed = false
                _state.update { it.copy(errorMessages = it.errorMessages + "Signature upload failed: ${e.message}") }
            }
        }
    }
}
