/*
 * Runs the payment screen for one ticket, keeping the ticket and a leads flag in one state flow
 * that the UI reads. Each public action ignores the call while busy is set, sets busy, then
 * launches its work in scope. Cash and check actions record the payment, may print a receipt, and
 * end with busy false and paid true. Lead loading moves leadsSubmitStatus from Loading to Loaded.
 * Printing sets printing, which is always cleared at the end, and adds any printer error to
 * errorMessages.
 */
package com.dortano.core.navigation.payment

import co.touchlab.kermit.Logger
import com.dortano.core.data.TicketItemRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.data.account.AccountFormatter
import com.dortano.core.domain.usecase.LeadRepository
import com.dortano.core.domain.services.PaymentService
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.model.Account
import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.TicketId
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.print.TicketPrinter
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class PaymentViewModel(
    private val ticketRepository: TicketRepository,
    private val ticketItemRepository: TicketItemRepository,
    private val paymentService: PaymentService,
    private val printer: TicketPrinter,
    private val leadRepository: LeadRepository,
    private val settings: PreferenceRepository,
    private val account: Account,
    private val storeId: UUID,
    private val ticketId: TicketId,
    private val printReceipt: Boolean,
) : BaseViewModel() {

    private val logger = Logger.withTag("PaymentViewModel")

    private val accountId = account.id

    /**
     * Only this class writes state, through update, so each change copies the current value and
     * nothing written by another coroutine is lost.
     */
    private val mutableState = MutableStateFlow(PaymentUiState())
    val state: StateFlow<PaymentUiState> = mutableState.asStateFlow()

    init {
        // Every ticket emission replaces the ticket in state for as long as scope is
        // active.
        ticketRepository.observeTicket(ticketId)
            .onEach { ticket -> mutableState.update { it.copy(ticket = ticket) } }
            .launchIn(scope)

        scope.launch {
            // usingLeads is worked out once from the account given at construction.
            mutableState.update { it.copy(usingLeads = AccountFormatter.usesLeads(account)) }
        }
    }

    fun payWithCash() {
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true) }

        scope.launch {
            // The ticket passed here is the latest one the observer in init put into state. Cash
            // passes null where check passes its number.
            paymentService.pay(account, storeId, state.value.ticket!!, PaymentMethod.Cash, null)

            // For cash the drawer always opens: directly when no receipt is wanted, or through
            // printTicket with openDrawer true.
            if (!printReceipt) {
                printer.openCashDrawer()
            } else {
                printTicket(openDrawer = true)
            }

            mutableState.update { it.copy(busy = false, paid = true) }
        }
    }

    fun payByCheck(checkNumber: String) {
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true) }

        scope.launch {
            paymentService.pay(account, storeId, state.value.ticket!!, PaymentMethod.Check, checkNumber)

            // Check payments never open the drawer, whether or not a receipt is printed.
            if (printReceipt) {
                printTicket(openDrawer = false)
            }

            mutableState.update { it.copy(busy = false, paid = true) }
        }
    }

    fun loadLead() {
        if (state.value.busy) return
        mutableState.update { it.copy(busy = true) }

        scope.launch {
            // Loading is shown while fetchLead runs, then replaced by Loaded in the same update
            // that clears busy.
            mutableState.update { it.copy(leadsSubmitStatus = LeadLoadState.Loading()) }

            val leadSubmitResult = leadRepository.fetchLead(ticketId, storeId)

            mutableState.update {
                it.copy(
                    busy = false,
                    leadsSubmitStatus = LeadLoadState.Loaded(leadSubmitResult),
                )
            }
        }
    }

    private suspend fun printTicket(openDrawer: Boolean) {
        try {
            mutableState.update { it.copy(printing = true) }
            logger.d { "Printing ticket: $ticketId" }

            // The ticket and its line items are read again from the repositories by id rather than
            // taken from state.
            val ticket = ticketRepository.getTicket(ticketId.value)
            val ticketItems = ticketItemRepository.getLineItems(ticketId.value)

            val error = printer.print(account, ticket, ticketItems, openDrawer)
            if (error != null) {
                logger.d { "print ticket failed" }
                // Errors are appended, so two failed prints leave two messages.
                mutableState.update { it.copy(errorMessages = it.errorMessages + error.toString()) }
            }
        } finally {
            // Runs even if print or a repository call throws, so printing is never left true.
            mutableState.update { it.copy(printing = false) }
        }
    }
}
