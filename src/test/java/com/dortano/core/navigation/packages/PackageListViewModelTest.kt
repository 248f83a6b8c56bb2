/*
 * Checks the package list view model and the package navigation store, which share one fake
 * package repository. The view model joins commodities with their group totals and lists packages
 * through the current filters. It also appends each package it creates to a selection list. The
 * store creates a package and queues an event to open it until that event is consumed. The fake
 * logs each observe call's filter arguments and each creation.
 */
package com.dortano.core.navigation.packages

import com.dortano.core.data.BolRepository
import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.domain.packages.PackageGroupSource
import com.dortano.core.model.CategoryId
import com.dortano.core.model.CommodityId
import com.dortano.core.model.CommodityItem
import com.dortano.core.model.PackageGroup
import com.dortano.core.model.PackageId
import com.dortano.core.model.PackageItem
import com.dortano.core.model.PackageStatus
import com.dortano.core.navigation.notCalled
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class PackageListViewModelTest {
    private val owner = UUID(6, 1)
    private val target = UUID(6, 2)
    private val copper = CommodityItem(CommodityId(UUID(6, 3)), "Copper")
    private val brass = CommodityItem(CommodityId(UUID(6, 4)), "Brass")
    private val created = mutableListOf<String>()

    private val observed = mutableListOf<String>()
    /**
     * Each observed list holds one package whose id wraps the owner id. Created ids are UUID(7,
     * n), where n is the number of earlier creations: 0 first, then 1.
     */
    private val packages = object : BolRepository by notCalled() {
        override fun observePackages(ownerId: UUID, status: PackageStatus?, categoryId: CategoryId?, commodityId: CommodityId?) =
            flowOf(listOf(PackageItem(PackageId(ownerId)))).also { observed += "$status ${categoryId?.value} ${commodityId?.value}" }
        override suspend fun createPackage(ownerId: UUID, targetId: UUID, imgFilenameId: String?) =
            PackageId(UUID(7, created.size.toLong())).also { created += "$ownerId $targetId $imgFilenameId" }
    }

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `the package list totals each commodity, filters the packages and hands over created ones`() = runTest {
        val viewModel = PackageListViewModel(
            object : PackageGroupSource {
                // Copper has 1200.5 in 3 packages; any other commodity gets zero totals.
                override suspend fun getGroupData(commodityId: CommodityId) =
                    if (commodityId == copper.id) PackageGroup(1200.5, 3) else PackageGroup(0.0, 0)
            },
            object : CommodityRepository by notCalled() {
                override suspend fun getCommodities(ownerId: UUID) = listOf(copper, brass)
                override fun observeCommodities(ownerId: UUID) = emptyFlow<Nothing>()
            },
            object : CategoryRepository by notCalled() { override fun observeCategories(ownerId: UUID) = emptyFlow<Nothing>() },
            packages, owner, target,
        )
        // Rows follow the order from getCommodities and carry each commodity's group totals.
        assertEquals(
            listOf(PackageGroupData(copper.id, "Copper", 1200.5, 3), PackageGroupData(brass.id, "Brass", 0.0, 0)),
            viewModel.packages.first(),
        )
        assertEquals(owner, viewModel.filteredPackages.first().single().id.value)
        viewModel.setFilters(PackageFilters(null, CategoryId(UUID(6, 5)), copper.id))
        viewModel.filteredPackages.first()
        // The default filter asks for UNASSIGNED packages with no category or commodity. The new
        // filters send a null status with the chosen category and commodity.
        assertEquals(listOf("UNASSIGNED null null", "null ${UUID(6, 5)} ${copper.id.value}"), observed)

        viewModel.createPackage()
        viewModel.createPackage()
        val first = PackageSelection.Created(PackageId(UUID(7, 0)))
        // Each created package is appended as a selection, in creation order.
        assertEquals(listOf(first, PackageSelection.Created(PackageId(UUID(7, 1)))), viewModel.selectionsState.value)
        viewModel.removeSelection(first)
        assertEquals(1, viewModel.selectionsState.value.size)
        // Both creations use the owner and target ids with no image file name.
        assertEquals(listOf("$owner $target null", "$owner $target null"), created)
    }

    @Test
    fun `package navigation creates a package for the owner and queues its opening until consumed`() = runTest {
        // JUnit makes a new instance for each test, so the creation log starts empty and the first
        // id is UUID(7, 0) again.
        val store = PackageNavigationStore(packages, owner, target)
        store.createPackageAndNavigate()
        val event = NavigateToPackageEvent(PackageId(UUID(7, 0)))
        assertEquals(listOf(event), store.eventState.value)
        store.consumeEvent(event)
        // Consuming the event removes it from the queue.
        assertEquals(emptyList<NavigateToPackageEvent>(), store.eventState.value)
        assertEquals(listOf("$owner $target null"), created)
    }
}
