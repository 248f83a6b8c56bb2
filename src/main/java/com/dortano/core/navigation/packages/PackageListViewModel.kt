/*
 * Exposes one owner's package data to the UI as flows. Per-commodity weight and item totals come
 * from a cold flow, while a filter StateFlow drives a live package query that restarts when the
 * filters change. A selection list grows when createPackage finishes and shrinks through
 * removeSelection.
 */
package com.dortano.core.navigation.packages

import co.touchlab.kermit.Logger
import com.dortano.core.domain.packages.PackageGroupSource
import com.dortano.core.data.BolRepository
import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.model.PackageStatus
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PackageListViewModel(
    private val store: PackageGroupSource,
    private val commodityRepository: CommodityRepository,
    categoryRepository: CategoryRepository,
    private val packageCreator: BolRepository,
    private val ownerId: UUID,
    private val targetId: UUID,
) : BaseViewModel() {
    private val logger = Logger.withTag("InventoryViewModel")
    /**
     * Cold flow: each collector refetches the commodity list, asks the store for each commodity's
     * totals one after another, and emits a single list in commodity order.
     */
    val packages = flow {
        val commodities = commodityRepository.getCommodities(ownerId)
        val data = buildList(commodities.size) {
            commodities.forEach { commodity ->
                val groupData = store.getGroupData(commodity.id)
                add(
                    PackageGroupData(
                        id = commodity.id,
                        name = commodity.name,
                        weightLb = groupData.weightLb,
                        itemCount = groupData.itemCount,
                    )
                )
            }
        }
        emit(data)
    }

    /**
     * Starts on unassigned packages with no category or commodity restriction, so a query runs
     * before setFilters is ever called.
     */
    private val filtersState = MutableStateFlow(
        PackageFilters(
            status = PackageStatus.UNASSIGNED,
            categoryId = null,
            commodityId = null,
        )
    )
    val filters = filtersState.asStateFlow()

    val categories = categoryRepository.observeCategories(ownerId)
    val commodities = commodityRepository.observeCommodities(ownerId)

    /**
     * transformLatest cancels the previous observePackages collection when a new filter value
     * arrives, so only the latest query emits; StateFlow skips values equal to the current one, so
     * setting identical filters does not restart it.
     */
    val filteredPackages = filters.transformLatest { filters ->
        logger.d { "generating packages with filters: ${filters}" }
        emitAll(
            packageCreator.observePackages(
                ownerId,
                filters.status,
                filters.categoryId,
                filters.commodityId,
            )
        )
    }

    private val selections =
        MutableStateFlow(emptyList<PackageSelection>())
    val selectionsState = selections.asStateFlow()

    fun setFilters(filters: PackageFilters) {
        logger.d { "setFilters: $filters" }
        filtersState.value = filters
    }

    fun removeSelection(selection: PackageSelection) {
        // Drops only the first entry equal to the given selection; update retries atomically if
        // the list changes concurrently.
        selections.update { selections -> selections - selection }
    }

    fun createPackage() {
        scope.launch {
            val selectionId = packageCreator.createPackage(
                ownerId = ownerId,
                targetId = targetId,
                imgFilenameId = null,
            )
            selections.update { selections -> selections + PackageSelection.Created(selectionId) }
        }
    }
}
