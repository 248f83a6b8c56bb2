package com.dortano.core.navigation.ticketsearch

import co.touchlab.kermit.Logger
import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.model.TicketFilter
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TicketSearchViewModel(
    categoryRepository: CategoryRepository,
    private val repository: CommodityRepository,
    private val searchRepository: TicketRepository,
    private val ownerId: UUID
): BaseViewModel() {
    val categories = categoryRepository.observeCategories(ownerId)
    val commodities = repository.observeCommodities(ownerId)

    private val logger = Logger.withTag("TicketSearchViewModel")

    private val stateFlow = MutableStateFlow(TicketSearchUiState())
    val state: StateFlow<TicketSearchUiState> = stateFlow.asStateFlow()

    /**
     * transformLatest cancels the running search whenever the state changes, so results only
     * follow the newest filter. Each search asks for 20 tickets.
     */
    val searchResults = state.transformLatest { state ->
        emitAll(searchRepository.searchTickets(
            ownerId = ownerId,
            filter = state.searchArguments,
            limit = 20
        ))
    }

    fun updateSearch(filter: TicketFilter) = stateFlow.update { state ->
        // If the category changed, update commodities for the new category
        val id = filter.categoryId
        if (state.searchArguments.categoryId != id) {
            logger.d { "Updating category: $id" }
            // Runs asynchronously. The filter returned below is applied first, then this reload
            // clears a commodity missing from the loaded list, unless the category changed again.
            scope.launch {
                val list = if (id != null) {
                    repository.getCommoditiesForCategory(categoryId = id)
                } else {
                    // With no category, the selected commodity is checked against all of this
                    // owner's commodities.
                    repository.getCommodities(ownerId)
                }
                // Reads the state at completion, so edits made during the load survive except
                // commodityId.
                stateFlow.update { currentState ->
                    val currentFilter = currentState.searchArguments
                    // A newer category's reload owns the filter, so this stale one changes nothing.
                    if (currentFilter.categoryId != id) return@update currentState
                    // Make sure the selected commodity is still valid
                    val newCommodityId = currentFilter.commodityId?.let { currentCommodityId ->
                        val matchingCommodity = list.find { it.id == currentCommodityId }
                        matchingCommodity?.id
                    }
                    val newFilter = currentFilter.copy(
                        categoryId = id,
                        commodityId = newCommodityId
                    )
                    TicketSearchUiState.fromArguments(newFilter)
                }
            }
        }
        TicketSearchUiState.fromArguments(filter)
    }
}
