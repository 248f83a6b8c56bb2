/*
 * Drives one ticket's screen by keeping a TicketUiState in a MutableStateFlow and mirroring the
 * ticket from the repository as a StateFlow. Each user action launches a coroutine in the base
 * scope that calls repositories with the fixed store, employee and ticket ids, then writes
 * navigation targets, snackbar messages or flags back into state for the UI to react to;
 * clearNavigation and removeSnackbar reset those parts afterwards. A plain busy flag keeps void,
 * add item, hold and close from running twice, and a printing flag in state does the same for
 * printing. Construction loads quick words and the lead setting, reopens a held ticket and starts
 * a collector that feeds combined ticket and state values to CustomerCheckUpdater.
 */
package com.dortano.core.navigation.ticket

import co.touchlab.kermit.Logger
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.core.data.CustomerRepository
import com.dortano.core.data.CustomerStore
import com.dortano.core.data.ItemRepository
import com.dortano.core.data.PictureRepository
import com.dortano.core.data.TicketItemRepository
import com.dortano.core.data.QuickWordRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.data.config.usesLeadsOnline
import com.dortano.core.domain.usecase.ConfigStore
import com.dortano.core.domain.usecase.FileRepository
import com.dortano.core.domain.usecase.LeadRepository
import com.dortano.core.domain.usecase.TicketWriter
import com.dortano.core.model.CustomerDetails
import com.dortano.core.model.CustomerId
import com.dortano.core.model.CustomerSave
import com.dortano.core.model.FileKey
import com.dortano.core.model.LeadLoadState
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketRules
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarAction
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.print.TicketPrinter
import com.dortano.core.navigation.ticket.NavigationEvent.NavigateBack
import com.dortano.core.navigation.ticket.NavigationEvent.NavigateToCustomer
import com.dortano.core.navigation.ticket.NavigationEvent.NavigateToNewItem
import com.dortano.core.navigation.ticket.NavigationEvent.NavigateToSign
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cancel
import com.dortano.core.generated.resources.printingTicket
import com.dortano.core.generated.resources.retry

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

/**
 * The three UUIDs are fixed for the view model's life, and every repository call below passes
 * them, so one instance serves exactly one ticket for one employee in one store.
 */
class TicketViewModel(
    private val printer: TicketPrinter,
    private val ticketRepository: TicketRepository,
    private val ticketItemRepository: TicketItemRepository,
    private val customerRepository: CustomerRepository,
    private val ticketWriter: TicketWriter,
    private val fileRepository: FileRepository,
    private val itemRepository: ItemRepository,
    quickWordRepository: QuickWordRepository,
    private val leadRepository: LeadRepository,
    internal val configStore: ConfigStore,
    private val pictureRepository: PictureRepository,
    private val customerSearch: CustomerStore,
    private val storeId: UUID,
    private val employeeId: UUID,
    private val ticketId: UUID
) : BaseViewModel() {
    private val logger = Logger.withTag("TicketViewModel")

    //region State
    internal val mutableState = MutableStateFlow(TicketUiState())
    val state = mutableState.asStateFlow()
    /**
     * Eager sharing starts collecting at construction with null as the first value, so until the
     * repository emits, every guard that reads ticket.value sees null and the guarded action does
     * nothing.
     */
    val ticket: StateFlow<Ticket?> =
        ticketRepository.observeTicket(id = TicketId(ticketId)).stateIn(scope, SharingStarted.Eagerly, null)
    /**
     * Set before a coroutine is launched and cleared as its last step, so a repeated tap while
     * that work runs returns at once instead of writing the status or creating an item twice.
     */
    private var busy = false
    //endregion

    init {
        // The config is read first because the usesLeadsOnline flag stored in state is derived
        // from it.
        scope.launch {
            val config = customerRepository.getConfig(storeId)
            mutableState.update x@{ state ->
                return@x state.copy(
                    quickWords = quickWordRepository.getItems(storeId),
                    usesLeadsOnline = usesLeadsOnline(config)
                )
            }
            // The ticket is fetched directly here rather than read from the ticket flow, which may
            // still hold its initial null at this point.
            val current = ticketRepository.getTicket(ticketId)
            // a held ticket is reopened when it is shown again
            if (current.status == TicketStatus.HELD) {
                ticketRepository.setStatus(
                    id = ticketId,
                    status = TicketStatus.OPEN,
                    employeeId = employeeId
                )
            }
        }
        // distinctUntilChanged drops repeated combined values, so CustomerCheckUpdater runs only
        // when the pair actually changes, and collectLatest cancels an unfinished run as soon as a
        // newer value arrives.
        scope.launch {
            TicketCustomerFlow(ticket)
                .combine(state, LeadsCustomerCombiner)
                .distinctUntilChanged()
                .collectLatest(CustomerCheckUpdater(this@TicketViewModel))
        }
    }

    /**
     * Voiding skips the editability check that other edits make, and it sets navigate only after
     * the status write has returned.
     */
    fun voidTicket() {
        if (busy) return
        busy = true
        scope.launch {
            ticketRepository.setStatus(
                id = ticketId,
                status = TicketStatus.VOIDED,
                employeeId = employeeId
            )
            mutableState.update x@{ state ->
                return@x state.copy(navigate = NavigateBack)
            }
            busy = false
        }
    }

    /**
     * Navigation waits for createItem so the new item's id can be carried in NavigateToNewItem.
     */
    fun addItem() {
        if (busy || !TicketRules.isEditable(ticket.value)) return
        busy = true
        scope.launch {
            val itemId = itemRepository.createItem(
                storeId = storeId,
                ticketId = ticketId,
                employeeId = employeeId
            )
            mutableState.update x@{ state ->
                return@x state.copy(navigate = NavigateToNewItem(itemId = itemId))
            }
            busy = false
        }
    }

    /**
     * The ticket saved is the snapshot taken at call time; changes emitted after the launch are
     * not included.
     */
    fun saveTicket() {
        val current = ticket.value
        if (current != null && TicketRules.isEditable(current)) {
            scope.launch {
                ticketWriter.save(ticket = current, employeeId = employeeId)
            }
        }
    }

    fun printTicket() {
        // This local shadows the property, so the print uses the ticket as it was at the moment of
        // the tap even if the flow emits during printing.
        val ticket = ticket.value
        // The printing flag stops a second print from starting while one is running. It is cleared
        // when the job ends, fails or is cancelled.
        if (state.value.printing || ticket == null) return
        mutableState.update x@{ state ->
            return@x state.copy(printing = true)
        }

        // Declared before the snackbar so its cancel action can refer to the job; a cancel tapped
        // before the launch assigns it finds null and does nothing.
        var printJob: Job? = null
        val snackbar = SnackbarFactory.create(
            Res.string.printingTicket,
            SnackbarAction(Res.string.cancel) { printJob?.cancel() },
            SnackbarMessageDuration.Indefinite
        )
        mutableState.update x@{ state -> return@x state.copy(messages = state.messages + snackbar) }

        // Cancelling this job from the snackbar still runs the finally block below, which clears
        // the flag and removes the progress message.
        printJob = scope.launch {
            try {
                val lineItems = ticketItemRepository.getLineItems(ticketId)
                val error = printer.print(
                    storeId = storeId,
                    ticket = ticket,
                    payments = lineItems,
                    customerSignature = false
                )
                // A non-null result from print is treated as the failure text and shown in an
                // indefinite snackbar that offers a retry.
                if (error != null) {
                    logger.i { "error printing ticket: $error" }
                    mutableState.update x@{ state ->
                        return@x state.copy(
                            messages = state.messages + SnackbarFactory.create(
                                "Print error: $error",
                                SnackbarAction(Res.string.retry) {
                                    // The retry can start a new print because the finally block
                                    // has already set printing back to false by the time this
                                    // snackbar can be tapped.
                                    printTicket()
                                    removeSnackbar(it)
                                },
                                SnackbarMessageDuration.Indefinite,
                                true
                            )
                        )
                    }
                }
            } finally {
                mutableState.update x@{ state -> return@x state.copy(printing = false) }
                // The progress snackbar is removed whether the print succeeded, failed or was cancelled.
                removeSnackbar(snackbar)
            }
        }
    }

    /**
     * Like removeLine, addLine and setNote, this has no busy guard, so quick repeated calls each
     * launch their own write.
     */
    fun setCustomer(customerId: UUID) {
        val ticket = ticket.value
        if (ticket != null && TicketRules.isEditable(ticket)) {
            scope.launch {
                ticketRepository.setCustomer(
                    ticketId = ticketId,
                    customerId = customerId,
                    employeeId = employeeId
                )
            }
        }
    }

    fun removeLine(itemId: UUID) {
        val ticket = ticket.value
        if (ticket != null && TicketRules.isEditable(ticket)) {
            scope.launch {
                ticketRepository.removeLine(
                    ticketId = ticketId,
                    itemId = itemId,
                    employeeId = employeeId
                )
            }
        }
    }

    fun addLine(itemId: UUID) {
        val ticket = ticket.value
        if (ticket != null && TicketRules.isEditable(ticket)) {
            scope.launch {
                ticketRepository.addLine(
                    ticketId = ticketId,
                    itemId = itemId,
                    employeeId = employeeId
                )
            }
        }
    }

    /**
     * A null note skips the note write, while an empty string is still written; the note is stored
     * before the status turns HELD and the screen navigates back.
     */
    fun holdTicket(note: String?) {
        val ticket = ticket.value
        if (ticket == null || !TicketRules.isEditable(ticket) || busy) return
        busy = true
        scope.launch {
            if (note != null)
                ticketRepository.setNote(
                    id = ticketId,
                    note = note,
                    employeeId = employeeId
                )
            ticketRepository.setStatus(
                id = ticketId,
                status = TicketStatus.HELD,
                employeeId = employeeId
            )
            mutableState.update x@{ state ->
                return@x state.copy(navigate = NavigateBack)
            }
            busy = false
        }
    }

    fun setNote(note: String) {
        val ticket = ticket.value
        if (ticket == null || !TicketRules.isEditable(ticket)) return
        scope.launch {
            ticketRepository.setNote(
                id = ticketId,
                note = note,
                employeeId = employeeId
            )
        }
    }

    /**
     * Requires the ticket to be loaded, since the non-null assertion throws on null. For example,
     * lines priced 10 and null raise the zero-price warning and return without closing, while
     * lines priced 10 and 5 go straight to closeTicket.
     */
    fun checkItemsPriced() {
        val ticket = ticket.value!!

        if (ticket.lineItems.any { lineItem -> return@any lineItem.price == null || lineItem.price == BigDecimal.ZERO }
        ) {
            mutableState.update x@{ state -> return@x state.copy(displayZeroPriceWarning = true) }
            return
        }
        closeTicket()
    }

    /**
     * The status becomes CLOSED only when a picture exists for the ticket, but navigation to the
     * sign screen happens in both cases.
     */
    fun closeTicket() {
        if (busy) return
        busy = true
        scope.launch {
            val picture = pictureRepository.getPicture(ticketId)
            if (picture != null) {
                ticketRepository.setStatus(
                    id = ticketId,
                    status = TicketStatus.CLOSED,
                    employeeId = employeeId
                )
            }
            mutableState.update x@{ state -> return@x state.copy(navigate = NavigateToSign) }
            busy = false
        }
    }

    /**
     * Lets the UI dismiss the zero-price warning without closing, leaving the user on the ticket.
     */
    fun clearZeroPriceWarning() {
        mutableState.update x@{ state -> return@x state.copy(displayZeroPriceWarning = false) }
    }

    /**
     * Sets the status to OPEN without checking the ticket's current status or the busy flag.
     */
    fun reopenTicket() {
        scope.launch {
            ticketRepository.setStatus(
                id = ticketId,
                status = TicketStatus.OPEN,
                employeeId = employeeId
            )
        }
    }

    /**
     * The state passes from Loading to Loaded, and Loaded carries whatever submit returned, so the
     * UI can show progress and then the outcome.
     */
    fun loadLead() {
        scope.launch {
            // Moves through Loading to Loaded, which holds the submit result.
            mutableState.update x@{ state -> return@x state.copy(leadsTicketSubmission = LeadLoadState.Loading()) }
            val lead = leadRepository.submit(
                ticketId = ticketId,
                employeeId = employeeId
            )
            mutableState.update x@{ state -> return@x state.copy(leadsTicketSubmission = LeadLoadState.Loaded(lead)) }
        }
    }

    /**
     * The warning is cleared together with navigation so it does not show again when the user
     * comes back to this screen.
     */
    fun clearNavigation() {
        mutableState.update x@{ state ->
            return@x state.copy(displayZeroPriceWarning = false, navigate = null)
        }
    }

    fun removeSnackbar(snackbar: SnackbarMessage) {
        mutableState.update x@{ state -> return@x state.copy(messages = state.messages - snackbar) }
    }

    /**
     * Fire-and-forget: no state is changed here, so any visible result has to come through the
     * ticket flow or other observers.
     */
    fun attachFile(fileKey: FileKey) {
        scope.launch {
            fileRepository.attach(
                storeId = storeId,
                employeeId = employeeId,
                ticketId = ticketId,
                key = fileKey
            )
        }
    }

    /**
     * Searches by licence number and takes the first match; a match is linked to the ticket and
     * the method returns without navigating, while a new customer is saved, linked and then opened
     * on the customer screen.
     */
    fun findOrCreateCustomer(details: CustomerDetails) {
        scope.launch {
            val existing = customerSearch.search(
                storeId = storeId,
                query = details.licenseNumber
            ).firstOrNull()
            if (existing != null) {
                ticketRepository.setCustomer(
                    ticketId = ticketId,
                    customerId = existing.id,
                    employeeId = employeeId
                )
                return@launch
            }
            logger.d { "customer not found" }
            logger.d { details.toString() }
            // The id is generated here so the same value can be used for the save, for linking to
            // the ticket through its value and for the navigation target.
            val customerId = CustomerId()
            // The name joins first and last with one space, so Ana and Ruiz become "Ana Ruiz";
            // address, city, state and zip code are stored as address1, town, region and postcode.
            customerSearch.save(
                employeeId = employeeId,
                customer = CustomerSave(
                    id = customerId,
                    ownerId = storeId,
                    companyName = details.companyName,
                    name = details.firstName + " " + details.lastName,
                    licenseNumber = details.licenseNumber,
                    licenseState = details.licenseState,
                    address1 = details.address,
                    town = details.city,
                    region = details.state,
                    postcode = details.zipCode,
                    phone = details.phone,
                    dateOfBirth = details.birthDate,
                    gender = details.gender,
                    createdAt = Clock.System.now()
                )
            )
            ticketRepository.setCustomer(
                ticketId = ticketId,
                customerId = customerId.value,
                employeeId = employeeId
            )
            mutableState.update x@{ state ->
                return@x state.copy(navigate = NavigateToCustomer(customerId = customerId))
            }
        }
    }
}
