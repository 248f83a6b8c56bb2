/*
 * Checks the commodity edit view model: creating and editing commodities, validating names,
 * blocking saves while one is running, and requiring a category. Each view model is built on fake
 * repositories that share the test's fields. Those fields log saves and deletions, set the
 * category list, and hold a deferred that each commodity listing waits on. Swapping that deferred
 * for one that is not yet complete keeps a save suspended mid-flight.
 */
package com.dortano.core.navigation.commodity

import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.model.Category
import com.dortano.core.model.Commodity
import com.dortano.core.model.CommodityId
import com.dortano.core.model.CommodityItem
import com.dortano.core.model.CommoditySave
import com.dortano.core.model.ErrorMessage
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommodityEditViewModelTest : ScreenTest() {
    private val copper = CommodityItem(CommodityId(), "Copper")
    private val category = UUID(0, 7)
    /**
     * Mutable so a later step can replace it with an empty list before building a new view model.
     */
    private var categories = listOf(Category(category))
    /**
     * Created already complete, so listings return at once until the test swaps in a pending one.
     */
    private var listing = CompletableDeferred(Unit)
    private val saved = mutableListOf<CommoditySave>()
    private val deleted = mutableListOf<CommodityId>()
    private fun viewModel(id: CommodityId?) = CommodityEditViewModel(object : CommodityRepository by notCalled() {
        // Copper is the only existing commodity, which is the list a new name is checked against.
        override suspend fun getCommodities(ownerId: UUID) = listOf(copper).also { listing.await() }
        override suspend fun getCommodity(id: CommodityId) = Commodity("Copper", null, "#fff", null, category, WeightUnit.Pound, false, true, false)
        override suspend fun saveCommodity(locationId: UUID, commodity: CommoditySave) { saved += commodity }
        override suspend fun deleteCommodity(locationId: UUID, id: CommodityId) { deleted += id }
    }, object : CategoryRepository by notCalled() {
        override suspend fun getCategories(ownerId: UUID) = categories
    }, UUID(0, 1), UUID(0, 2), id)

    @Test
    fun `a new commodity takes the first category and saves, an edited one saves and deletes`() = runTest {
        val viewModel = viewModel(null)
        viewModel.setName("Brass")
        viewModel.saveCommodity()
        // A new commodity takes the only category, is sellable by default, and the view model
        // reports that it is finished after saving.
        assertEquals(listOf("Brass", category, true, true), saved.single().run { listOf(name, categoryId, sellable) } + viewModel.state.value.isFinished)

        val edited = viewModel(copper.id)
        // Editing loads the name and text colour from getCommodity.
        assertEquals("Copper" to "#fff", edited.name.value to edited.textColor.value)
        edited.saveCommodity()
        // The edited save carries the existing id and keeps the sellable value loaded for it,
        // false.
        assertEquals(copper.id to false, saved.last().run { commodityId to sellable })
        edited.deleteCommodity()
        assertEquals(listOf(copper.id), deleted)
    }

    @Test
    fun `blank and duplicate names are refused, edits wait while saving, no category is told`() = runTest {
        val viewModel = viewModel(null)
        viewModel.setName(" ")
        viewModel.saveCommodity()
        assertEquals("Name cannot be blank", viewModel.state.value.nameError)
        // "COPPER" clashes with "Copper", so the name check ignores case. A refused save leaves
        // the state neither saving nor finished.
        viewModel.setName("COPPER")
        viewModel.saveCommodity()
        assertEquals(listOf("A commodity with this name already exists", false, false), viewModel.state.value.run { listOf(nameError, isSaving, isFinished) })

        // From here the listing waits, so the "Lead" save stays suspended.
        listing = CompletableDeferred()
        viewModel.setName("Lead")
        viewModel.saveCommodity()
        viewModel.setSellable(false)
        viewModel.saveCommodity()
        listing.complete(Unit)
        // Only one save is recorded, and it still has sellable true. The sellable change made
        // while it was suspended did not reach it and did not start a second save.
        assertEquals(listOf("Lead" to true), saved.map { it.name to it.sellable })

        categories = emptyList()
        val error = ErrorMessage("You must create a category before you can create commodities")
        // With no categories, a new view model pushes this error onto its navigation stack and
        // never reports that it has loaded.
        assertEquals(listOf(error) to false, viewModel(null).state.value.run { navigationStack to isLoaded })
    }
}
