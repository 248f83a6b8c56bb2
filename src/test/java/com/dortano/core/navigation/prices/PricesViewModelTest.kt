/*
 * Checks that PricesViewModel searches within the store's price list, adds prices, and prints one
 * job at a time, with cancel and retry. The search and writer objects append their arguments to
 * one shared `calls` list, so a single assertion checks both which calls happened and the order of
 * their arguments. Printing goes through `ticketPrinter` over temp-dir settings that have no
 * receipt printer, so every print that gets past the pause fails. The `printerRead` deferred is
 * completed only after the cancel, which lets the test see the in-progress state first.
 */
package com.dortano.core.navigation.prices

import com.dortano.core.data.PriceFeed
import com.dortano.core.data.PriceSearch
import com.dortano.core.data.PriceWriter
import com.dortano.core.domain.pricelist.PriceListRepository
import com.dortano.core.model.price.PriceListEntry
import com.dortano.core.model.price.PriceTier
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.shared.SnackbarText
import com.dortano.core.navigation.ticketPrinter
import com.dortano.core.print.settingsIn
import com.dortano.core.print.yard
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PricesViewModelTest : ScreenTest() {
    @Test
    fun `prices are searched in the store's list, added, and printed one at a time, again after a cancel, with a retry`() = runTest {
        // The two entries differ only in name, so the prefix match alone decides the result: "Cop"
        // keeps Copper and drops Brass.
        val prices = listOf("Copper", "Brass").map { PriceListEntry(null, it, listOf(PriceTier(null, "3.1")), WeightUnit.Pound) }
        val calls = mutableListOf<List<Any?>>()
        val settings = settingsIn(dir)
        val printerRead = CompletableDeferred<Unit>()
        val viewModel = PricesViewModel(
            object : PriceFeed { override fun observePrices(accountId: UUID) = flowOf(prices) },
            object : PriceSearch {
                override fun search(query: String, categoryId: UUID?, priceListId: UUID?) =
                    flowOf(prices.filter { it.commodityName.startsWith(query) }).also { calls += listOf(query, priceListId) }
            },
            object : PriceWriter {
                override suspend fun addPrice(accountId: UUID, storeId: UUID, priceListId: UUID, productId: UUID, price: BigDecimal?) {
                    calls += listOf(accountId, storeId, priceListId, productId, price)
                }
            },
            ticketPrinter(settings.preferenceRepository, printerRead),
            object : PriceListRepository { override suspend fun getPriceListId(accountId: UUID, storeId: UUID) = UUID(0, 4) },
            yard, UUID(0, 3),
        )
        viewModel.setQuery("Cop")
        assertEquals(prices.take(1), viewModel.results.first())
        viewModel.addPrice(UUID(0, 4), UUID(0, 8), BigDecimal.TEN)
        // The writer receives the account id from `yard`, the store id UUID(0, 3) passed to the
        // constructor, then the list id and product id, with the product id taken from addPrice's
        // second argument.
        assertEquals(listOf(listOf("Cop", UUID(0, 4)), listOf(yard.id, UUID(0, 3), UUID(0, 4), UUID(0, 8), BigDecimal.TEN)), calls)

        viewModel.printPrices()
        // This second call comes while the first print is still running, and `single()` below
        // shows it adds no second progress message.
        viewModel.printPrices()
        val progress = viewModel.uiStateFlow.value.messages.single()
        assertEquals(SnackbarText.Plain("Printing ticket…") to true, progress.text to viewModel.uiStateFlow.value.isLoading)
        // Running the progress snackbar's action cancels the print, so the state goes back to no
        // messages and not loading.
        progress.action!!.action(progress)
        assertEquals(false, viewModel.uiStateFlow.first { it.messages.isEmpty() }.isLoading)
        viewModel.printPrices()
        // Releasing the read lets the third print reach the printer lookup, which fails because no
        // receipt printer is set.
        printerRead.complete(Unit)
        val error = viewModel.uiStateFlow.first { it.messages.singleOrNull()?.isError == true }.messages.single()
        assertEquals(listOf(SnackbarText.Plain("Print error: No receipt printer set up"), true, false),
            listOf(error.text, error.isError, viewModel.uiStateFlow.value.isLoading))
        error.action!!.action(error)
        // The retry from the error's action adds a second message and ends loading; the wait
        // returns once both hold.
        viewModel.uiStateFlow.first { it.messages.size == 2 && !it.isLoading }
        viewModel.dismissMessage(error)
        // Once the first error is dismissed, the message left has the same text, so the retry
        // failed the same way.
        assertEquals(error.text, viewModel.uiStateFlow.value.messages.single().text)
    }
}
