/*
 * Drives TicketSearchViewModel through hand-written repositories. The ticket repository records
 * each filter it is asked to search and answers with `limit` closed tickets. The commodity
 * repository answers every category with copper, after a virtual delay that is longer for metals.
 * The test collects searchResults on the Main dispatcher, which setUp replaces with an unconfined
 * test dispatcher, then calls updateSearch and compares the recorded filters and
 * state.searchArguments.
 */
package com.dortano.core.navigation.ticketsearch

import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.model.CategoryId
import com.dortano.core.model.CommodityId
import com.dortano.core.model.CommodityItem
import com.dortano.core.model.TicketFilter
import com.dortano.core.model.TicketStatus
import com.dortano.core.navigation.notCalled
import com.dortano.core.print.ticket
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.plus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class TicketSearchViewModelTest {
    private val owner = UUID(5, 1)
    private val metals = CategoryId(UUID(5, 2))
    private val wood = CategoryId(UUID(5, 5))
    private val copper = CommodityItem(CommodityId(UUID(5, 3)), "Copper")
    private val pine = CommodityItem(CommodityId(UUID(5, 4)), "Pine")
    /**
     * Filters in the order searchTickets was called; a filter is recorded when the flow is built,
     * before anything collects it.
     */
    private val searched = mutableListOf<TicketFilter>()

    /**
     * Lazy, so the view model is built inside the test, after setUp has installed the test Main
     * dispatcher.
     */
    private val viewModel by lazy {
        TicketSearchViewModel(
            object : CategoryRepository by notCalled() { override fun observeCategories(ownerId: UUID) = emptyFlow<Nothing>() },
            object : CommodityRepository by notCalled() {
                override fun observeCommodities(ownerId: UUID) = emptyFlow<Nothing>()
                // Backend calls: they suspend.
                override suspend fun getCommoditiesForCategory(categoryId: CategoryId) = listOf(copper).also { delay(if (categoryId == metals) 2 else 1) }
                override suspend fun getCommodities(ownerId: UUID) = listOf(copper, pine).also { delay(1) }
            },
            object : TicketRepository by notCalled() {
                override fun searchTickets(ownerId: UUID, filter: TicketFilter, limit: Int) =
                    flowOf(List(limit) { ticket(it.toLong(), TicketStatus.CLOSED) }).also { searched += filter }
            },
            owner,
        )
    }

    /**
     * Builds a filter with only the ticket number, category and commodity id set; every other
     * TicketFilter field is null.
     */
    private fun filter(number: String?, category: CategoryId?, commodity: CommodityItem?) =
        TicketFilter(number, null, null, null, null, null, category, commodity?.id, null, null, null, null, null, null)

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `each new filter searches 20 tickets, a category change drops a commodity not in it`() = runTest {
        // Collecting in backgroundScope keeps searches live until the test ends; the first
        // recorded filter, all nulls, comes from this collection before any update.
        viewModel.searchResults.launchIn(backgroundScope + Dispatchers.Main)
        viewModel.updateSearch(filter("12", null, pine))
        // An equal filter is an equal state: no new search.
        viewModel.updateSearch(filter("12", null, pine))
        assertEquals(listOf(filter(null, null, null), filter("12", null, pine)), searched)

        // Pine is not among metals' commodities, so once the category reload completes the
        // commodity is cleared: the pine filter is searched first, then the trimmed one.
        viewModel.updateSearch(filter("12", metals, pine))
        advanceUntilIdle()
        assertEquals(filter("12", metals, null), viewModel.state.value.searchArguments)
        viewModel.updateSearch(filter("12", metals, copper))
        viewModel.updateSearch(filter(null, null, copper))
        advanceUntilIdle()
        assertEquals(filter(null, null, copper), viewModel.state.value.searchArguments)
        // Clearing the category keeps copper, and each of the four distinct states is searched
        // once.
        assertEquals(listOf(filter("12", metals, pine), filter("12", metals, null), filter("12", metals, copper), filter(null, null, copper)), searched.drop(2))

        // The first of two quick category changes loads slower; its reload does not undo the second.
        viewModel.updateSearch(filter(null, metals, copper))
        // Wood's reload ends at 1 ms and metals' at 2 ms; the state must still hold wood
        // afterwards.
        viewModel.updateSearch(filter(null, wood, copper))
        advanceUntilIdle()
        assertEquals(filter(null, wood, copper), viewModel.state.value.searchArguments)
    }
}
