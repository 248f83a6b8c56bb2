/*
 * Drives a prices screen by holding a search query, forwarding price writes, and printing the
 * current search results as a ticket. Every query change restarts a search against the price list
 * found for this account and store. All screen state lives in one immutable value inside a
 * MutableStateFlow and is changed through copy, so the loading flag and the snackbar list move
 * together. Printing sets isLoading and shows an indefinite snackbar whose cancel action stops the
 * print job. A finally block then clears both, and a failed print adds a retry snackbar that calls
 * printPrices again.
 */
package com.dortano.core.navigation.prices

import co.touchlab.kermit.Logger
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.core.data.PriceFeed
import com.dortano.core.data.PriceSearch
import com.dortano.core.data.PriceWriter
import com.dortano.core.domain.pricelist.PriceListRepository
import com.dortano.core.model.Account
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarAction
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.print.TicketPrinter
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.cancel
import com.dortano.core.generated.resources.printingTicket
import com.dortano.core.generated.resources.retry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class PricesViewModel(
    priceFlows: PriceFeed,
    private val priceSearch: PriceSearch,
    private val priceWriter: PriceWriter,
    private val ticketPrinter: TicketPrinter,
    private val priceListRepository: PriceListRepository,
    private val account: Account,
    private val storeId: UUID,
) : BaseViewModel() {
    private val logger = Logger.withTag("PricesViewModel")
    private val accountId = account.id

    /**
     * Only this class writes this state; observers read it through uiStateFlow.
     */
    private val uiState = MutableStateFlow(PricesUiState())
    val uiStateFlow: StateFlow<PricesUiState> = uiState.asStateFlow()

    /**
     * Comes straight from the feed for this account and is not filtered by the query or the store.
     */
    val pricesFlow = priceFlows.observePrices(accountId)

    /**
     * Starts empty, so results searches with "" until setQuery is first called.
     */
    private val queryState = MutableStateFlow("")
    private val query: StateFlow<String> = queryState.asStateFlow()

    // Re-runs the search whenever the query changes, resolving the store's price list first.
    val results =
        query
            .transformLatest { q ->
                val priceListId = priceListRepository.getPriceListId(accountId, storeId)
                // transformLatest cancels the running block when a new query arrives, so a slow
                // lookup or search for an old query never emits after a newer one.
                emitAll(priceSearch.search(q, null, priceListId))
            }

    fun setQuery(q: String) {
        // StateFlow ignores a value equal to the current one, so setting the same query twice does
        // not restart the search.
        queryState.value = q
    }

    fun addPrice(priceListId: UUID, productId: UUID, price: BigDecimal?) {
        // Fire-and-forget write, cancelled with scope. A null price is passed through
        // unchanged.
        scope.launch {
            priceWriter.addPrice(
                accountId = accountId,
                storeId = storeId,
                priceListId = priceListId,
                productId = productId,
                price = price,
            )
        }
    }

    fun printPrices() {
        // While a print is marked as loading, both new taps and retry actions return here without
        // doing anything.
        if (uiStateFlow.value.isLoading) return

        uiState.update { it.copy(isLoading = true) }

        // Declared before the snackbar so its cancel lambda can read it when tapped; a tap before
        // the assignment finds null and does nothing.
        var printJob: Job? = null
        val loadingMessage =
            SnackbarFactory.create(
                message = Res.string.printingTicket,
                action =
                    SnackbarAction(label = Res.string.cancel) {
                        printJob?.cancel()
                    },
                duration = SnackbarMessageDuration.Indefinite,
            )

        uiState.update { it.copy(messages = it.messages + loadingMessage) }

        printJob =
            scope.launch {
                try {
                    // first() waits for the first search emission for the current query and prints
                    // that list; a non-null return value is treated as the error.
                    val error = ticketPrinter.printPriceList(account, results.first())

                    error?.let {
                        logger.i { "error printing ticket: $it" }
                        uiState.update {
                            it.copy(
                                messages = uiState.value.messages + SnackbarFactory.create(
                                    message = "Print error: $error",
                                    action =
                                        SnackbarAction(label = Res.string.retry) {
                                            // Re-enters printPrices, which is ignored if a print is still
                                            // marked as loading.
                                            printPrices()
                                        },
                                    duration = SnackbarMessageDuration.Indefinite,
                                    isError = true,
                                ),
                            )
                        }
                    }
                } finally {
                    // Runs whether or not printing returned an error, and when it is cancelled. The
                    // error snackbar stays up, but the indefinite "printing" one is removed.
                    uiState.update { it.copy(isLoading = false) }
                    // This makes the print's loading snackbar disappear even after a cancel, which
                    // is why it is built before the job.
                    dismissMessage(loadingMessage)
                }
            }
    }

    fun dismissMessage(snackbarMessage: SnackbarMessage) {
        // List minus removes the first element equal to the message, and leaves the list unchanged
        // if none is found.
        uiState.update { it.copy(messages = it.messages - snackbarMessage) }
    }
}
