/*
 * Backs a screen for creating or editing one business client. It keeps the editable form in one
 * state flow and screen status (snackbars, the printing flag, the saved id) in another. When an id
 * is given, init loads the stored client into the form, and separately loads the account that
 * reports need. The UI pushes edits through setForm and calls save, which writes the current form
 * and then publishes the saved id. Printing and exporting need both a client id and a loaded
 * account, and an activity flow merges the client's tickets and shipments.
 */
package com.dortano.core.navigation.businessclient

import co.touchlab.kermit.Logger
import com.dortano.core.data.AccountRepository
import com.dortano.core.data.BusinessClientRepository
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cancel
import com.dortano.core.generated.resources.generating_document
import com.dortano.core.generated.resources.retry
import com.dortano.core.model.Account
import com.dortano.core.model.AccountId
import com.dortano.core.model.BusinessClient
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.BusinessClientSave
import com.dortano.core.model.TicketMapper
import com.dortano.core.model.TicketUtil
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarAction
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.print.ReportPrinter
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.io.files.Path

/**
 * A null businessClientId means a new client: init loads nothing, savedBusinessClient is null,
 * activities emits nothing, and reports do nothing.
 */
class BusinessClientViewModel(
    private val repository: BusinessClientRepository,
    private val printer: ReportPrinter,
    ticketRepository: TicketRepository,
    shipmentRepository: ShipmentRepository,
    accountRepository: AccountRepository,
    private val accountId: UUID,
    private val ownerId: UUID,
    private val businessClientId: BusinessClientId?
) : BaseViewModel() {

    private val logger = Logger.withTag("BusinessClientViewModel")

    /**
     * Starts with the constructor id. savedBusinessClientId is filled in only after a save
     * completes.
     */
    private val mutableUiState = MutableStateFlow(ViewState(businessClientId = businessClientId))
    val uiState: StateFlow<ViewState> = mutableUiState.asStateFlow()

    /**
     * Begins as a default form and is replaced by applyBusinessClient when the load finishes, so a
     * setForm made before then is overwritten.
     */
    private val mutableFormState = MutableStateFlow(BusinessClientFormState())
    val formState: StateFlow<BusinessClientFormState> = mutableFormState.asStateFlow()

    /**
     * Null for a new client, otherwise the repository's flow for the stored client.
     */
    val savedBusinessClient = businessClientId?.let { repository.observeBusinessClient(it) }

    // Up to 10 tickets and shipments of this business client, sorted by date.
    val activities = flow {
        // Returning from the flow builder completes the flow without emitting, so a new client
        // yields no list at all, not an empty one.
        val id = businessClientId ?: return@flow
        val tickets = ticketRepository.ticketsFor(id).map { ticket ->
            ActivityItem(
                type = ActivityType.Ticket,
                reference = TicketUtil.displayNumber(ticket) ?: "No serial number",
                date = ticket.date.toLocalDateTime(TimeZone.currentSystemDefault()).date,
                ticket = TicketMapper.toSummary(ticket)
            )
        }
        // Shipments with no date are dropped, while every ticket is kept; a ticket without a
        // display number gets the fallback reference instead.
        val shipments = shipmentRepository.shipmentsFor(id).mapNotNull { shipment ->
            shipment.date?.let { date ->
                ActivityItem(
                    type = ActivityType.Shipment,
                    reference = shipment.reference,
                    date = date,
                    ticket = null
                )
            }
        }
        // The cut to 10 happens after sorting, so with 7 tickets and 6 shipments the first 10 of
        // the 13 in comparator order are kept. The flow is cold, so each collector queries again.
        val combined: List<ActivityItem> =
            (tickets + shipments).sortedWith(ActivityDateComparator()).take(10)
        emit(combined)
    }

    /**
     * Written by the init coroutine. It stays null until that load returns, or for good if the
     * account is missing.
     */
    private var account: Account? = null
    /**
     * Set before the coroutine is launched, so a second save call while the write runs is ignored.
     */
    private var saving: Boolean = false

    init {
        if (businessClientId != null) {
            scope.launch {
                val businessClient = repository.getBusinessClient(businessClientId)
                applyBusinessClient(businessClient)
            }
        }
        scope.launch {
            // A missing account adds a snackbar to any already shown instead of replacing them.
            account = accountRepository.getAccount(AccountId(accountId)).account
            if (account == null) {
                mutableUiState.update {
                    it.copy(snackbars = it.snackbars + listOf(SnackbarFactory.create("Account not found")))
                }
            }
        }
    }

    /**
     * Replaces the whole form, so callers send a full copy with their change applied.
     */
    fun setForm(form: BusinessClientFormState) {
        mutableFormState.value = form
    }

    fun save() {
        if (!saving) {
            saving = true
            scope.launch {
                // Shadows the constructor property. For a new client a fresh id is generated here
                // on each run.
                val businessClientId = businessClientId ?: BusinessClientId()
                // Read inside the coroutine, so it picks up whatever form is current when the
                // coroutine runs.
                val form = formState.value
                repository.saveBusinessClient(
                    ownerId = ownerId,
                    businessClient = BusinessClientSave(
                        id = businessClientId,
                        accountId = accountId,
                        name = form.name,
                        contactName = form.contactName,
                        email = form.email,
                        phone = form.phone,
                        vatNumber = form.vatNumber,
                        address1 = form.address1,
                        address2 = form.address2,
                        town = form.town,
                        region = form.region,
                        postcode = form.postcode,
                        country = form.country,
                        isActive = form.isActive,
                        isPreferred = form.isPreferred,
                        isTaxable = form.isTaxable
                    )
                )
                // Published only after the repository call returns.
                mutableUiState.update {
                    it.copy(savedBusinessClientId = businessClientId)
                }
                saving = false
            }
        }
    }


    fun printReport(start: LocalDate, end: LocalDate) {
        // The uiState printing flag blocks a second print while one runs. It is separate from the
        // private saving flag that guards save(). The account is loaded asynchronously in init, so
        // this does nothing until that load succeeds.
        if (!uiState.value.printing && businessClientId != null && account != null) {
            mutableUiState.update { it.copy(printing = true) }
            // Declared before the snackbar so that the Cancel action's closure can reach the job
            // launched below.
            var job: Job? = null
            val message = SnackbarFactory.create(
                message = Res.string.generating_document,
                action = SnackbarAction(Res.string.cancel) { job?.cancel() },
                duration = SnackbarMessageDuration.Indefinite
            )
            mutableUiState.update { it.copy(snackbars = it.snackbars + message) }
            job = scope.launch {
                try {
                    // The client is fetched again from the repository, so the report shows stored
                    // data and not unsaved form edits.
                    with(repository.getBusinessClient(businessClientId)) {
                        // A non-null result is treated as an error description, and null as
                        // success.
                        printer.printBusinessClientReport(
                            account = account!!,
                            businessClient = this,
                            start = start,
                            end = end
                        )?.also { error ->
                            logger.i { "error printing report: $error" }
                            mutableUiState.update {
                                it.copy(
                                    snackbars = it.snackbars + SnackbarFactory.create(
                                        message = "Print error: $error",
                                        action = SnackbarAction(Res.string.retry) { message ->
                                            printReport(start, end)
                                            dismissSnackbar(message)
                                        },
                                        duration = SnackbarMessageDuration.Indefinite,
                                        isError = true
                                    )
                                )
                            }
                        }
                    }
                } finally {
                    // Runs when the print ends, fails or is cancelled. Only the indefinite progress
                    // snackbar is removed here; an error snackbar stays until dismissed.
                    mutableUiState.update { it.copy(printing = false) }
                    // Removes the same progress snackbar instance that was added before the
                    // launch.
                    dismissSnackbar(message)
                }
            }
        }
    }

    fun exportReport(path: Path, start: LocalDate, end: LocalDate) {
        // Unlike printReport, this sets no printing flag and shows no snackbar, so it can run
        // alongside a print.
        if (businessClientId != null && account != null) {
            // The client is fetched fresh here too, so the export reflects stored data rather than
            // the form.
            scope.launch {
                val businessClient = repository.getBusinessClient(businessClientId)
                printer.exportBusinessClientReport(
                    account = account!!,
                    path = path,
                    businessClient = businessClient,
                    start = start,
                    end = end
                )
            }
        }
    }

    /**
     * List minus removes the first equal element. If the message is not present, the list is
     * unchanged.
     */
    fun dismissSnackbar(message: SnackbarMessage) {
        mutableUiState.update { it.copy(snackbars = it.snackbars - message) }
    }

    /**
     * Nullable contact and address fields become empty strings, so every text field in the form is
     * non-null; name and the three flags are copied unchanged.
     */
    private fun applyBusinessClient(businessClient: BusinessClient) {
        mutableFormState.value =
            with(businessClient) {
                val address = businessClient.address
                BusinessClientFormState(
                    name = businessClient.name,
                    contactName = businessClient.contactName ?: "",
                    email = businessClient.email ?: "",
                    phone = businessClient.phone ?: "",
                    vatNumber = businessClient.vatNumber ?: "",
                    address1 = address.address1 ?: "",
                    address2 = address.address2 ?: "",
                    town = address.town ?: "",
                    region = address.region ?: "",
                    postcode = address.postcode ?: "",
                    country = address.country ?: "",
                    isActive = businessClient.isActive,
                    isPreferred = businessClient.isPreferred,
                    isTaxable = businessClient.isTaxable
                )
            }
    }
}
