/*
 * View model for a screen that creates or edits one commodity. Category, unit and flag choices
 * live in one CommodityEditState flow, and the four free-text fields live in separate string
 * flows. init loads the owner's categories and, when editing, the stored commodity. saveCommodity
 * checks the name against the owner's commodities before writing, and deleteCommodity removes the
 * record. isSaving blocks repeat saves and state edits, isFinished marks completion, and
 * navigationStack queues events that the UI consumes through popNavigation.
 */
package com.dortano.core.navigation.commodity

import com.dortano.core.data.CategoryRepository
import com.dortano.core.data.CommodityRepository
import com.dortano.core.model.CommodityId
import com.dortano.core.model.CommodityItem
import com.dortano.core.model.CommoditySave
import com.dortano.core.model.ErrorMessage
import com.dortano.core.model.NavigationEvent
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.blankNameError
import com.dortano.core.generated.resources.duplicateNameError
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommodityEditViewModel(
    private val repository: CommodityRepository,
    private val categoryRepository: CategoryRepository,
    private val ownerId: UUID,
    private val locationId: UUID,
    private val commodityId: CommodityId?
) : BaseViewModel() {
    /**
     * The screen starts not loaded, with an empty category list and no category until init fills
     * them in.
     */
    private val mutableState = MutableStateFlow(
        CommodityEditState(
            commodityId = commodityId,
            isLoaded = false,
            categoryId = null,
            unit = WeightUnit.Pound,
            isVehicle = false,
            isPurchasable = true,
            isSellable = true,
            categories = listOf(),
            navigationStack = listOf()
        )
    )
    val state: StateFlow<CommodityEditState> = mutableState.asStateFlow()

    /**
     * Text fields sit outside CommodityEditState, and their setters write the flows directly, so
     * isSaving does not block them.
     */
    private val mutableName: MutableStateFlow<String> = MutableStateFlow("")
    val name: StateFlow<String> = mutableName

    private val mutableButtonName: MutableStateFlow<String> = MutableStateFlow("")
    val buttonName: StateFlow<String> = mutableButtonName

    private val mutableTextColor: MutableStateFlow<String> = MutableStateFlow("")
    val textColor: StateFlow<String> = mutableTextColor

    private val mutableBackgroundColor: MutableStateFlow<String> = MutableStateFlow("")
    val backgroundColor: StateFlow<String> = mutableBackgroundColor

    fun setName(value: String) { mutableName.value = value }

    fun setButtonName(value: String) { mutableButtonName.value = value }

    fun setTextColor(value: String) { mutableTextColor.value = value }

    fun setBackgroundColor(value: String) { mutableBackgroundColor.value = value }

    fun setUnit(unit: WeightUnit) { updateState { it.copy(unit = unit) } }

    fun setCategoryId(id: UUID) { updateState { it.copy(categoryId = id) } }

    fun setVehicle(isVehicle: Boolean) { updateState { it.copy(isVehicle = isVehicle) } }

    fun setPurchasable(isPurchasable: Boolean) { updateState { it.copy(isPurchasable = isPurchasable) } }

    fun setSellable(isSellable: Boolean) { updateState { it.copy(isSellable = isSellable) } }

    fun saveCommodity() {
        // isSaving is set before the coroutine starts, so a second call made in between returns
        // here.
        if (state.value.isSaving) return
        mutableState.update { it.copy(isSaving = true) }
        // Setters routed through updateState are ignored while isSaving is true, so this snapshot
        // holds the choices that get saved.
        val snapshot = state.value
        scope.launch {
            if (checkName()) {
                // A new commodity gets a fresh CommodityId. Blank optional text becomes null, so a
                // button name of "  " is saved as null. The !! depends on init having set
                // categoryId.
                val commodity = CommoditySave(
                    commodityId = commodityId ?: CommodityId(),
                    ownerId = ownerId,
                    name = name.value,
                    buttonName = buttonName.value.ifBlank { null },
                    categoryId = snapshot.categoryId!!,
                    unit = snapshot.unit,
                    isVehicle = snapshot.isVehicle,
                    textColor = textColor.value.ifBlank { null },
                    backgroundColor = backgroundColor.value.ifBlank { null },
                    purchasable = snapshot.isPurchasable,
                    sellable = snapshot.isSellable
                )
                repository.saveCommodity(locationId, commodity)
                // isFinished is set only after a successful write. A failed name check leaves
                // nameError in state and only clears isSaving.
                mutableState.update { it.copy(isFinished = true) }
            }
            mutableState.update { it.copy(isSaving = false) }
        }
    }

    fun deleteCommodity() {
        if (state.value.isSaving) return
        mutableState.update { it.copy(isSaving = true) }
        scope.launch {
            // With no commodityId there is nothing to delete, but the screen is still marked
            // finished.
            commodityId?.also { repository.deleteCommodity(locationId, it) }
            mutableState.update { it.copy(isSaving = false, isFinished = true) }
        }
    }

    init {
        scope.launch {
            val categories = categoryRepository.getCategories(ownerId)
            // A new commodity defaults to the first category. With no categories, isLoaded stays
            // false and an error message is queued instead.
            if (commodityId == null) {
                val firstCategory = categories.firstOrNull()
                if (firstCategory != null) {
                    mutableState.update {
                        it.copy(
                            isLoaded = true,
                            categoryId = firstCategory.id,
                            unit = WeightUnit.Pound,
                            isVehicle = false,
                            categories = categories
                        )
                    }
                } else {
                    pushNavigation(ErrorMessage(message = "You must create a category before you can create commodities"))
                }
            } else {
                // Null optional strings from storage become "" in the text flows, which
                // saveCommodity maps back to null.
                val commodityValues = repository.getCommodity(commodityId)
                mutableName.value = commodityValues.name
                mutableButtonName.value = commodityValues.buttonName ?: ""
                mutableTextColor.value = commodityValues.textColor ?: ""
                mutableBackgroundColor.value = commodityValues.backgroundColor ?: ""
                mutableState.update {
                    it.copy(
                        isLoaded = true,
                        categoryId = commodityValues.categoryId,
                        unit = commodityValues.unit,
                        isVehicle = commodityValues.isVehicle,
                        isPurchasable = commodityValues.purchasable,
                        isSellable = commodityValues.sellable,
                        categories = categories
                    )
                }
            }
        }
    }

    fun popNavigation(event: NavigationEvent) {
        mutableState.update {
            // Events must be consumed in queue order. check throws IllegalStateException if the
            // event is not at the head, and first() throws NoSuchElementException when the stack
            // is empty.
            check(it.navigationStack.first() == event)
            it.copy(navigationStack = it.navigationStack.drop(1))
        }
    }

    private suspend fun checkName(): Boolean {
        // The owner's commodity list is fetched again on every save, so the duplicate check sees
        // current data.
        val commodities = repository.getCommodities(ownerId)
        mutableState.update { it.validateName(commodities) }
        // This reads nameError from the state just written by validateName.
        return mutableState.value.nameError == null
    }

    private fun pushNavigation(event: NavigationEvent) {
        // New events go to the end, so popNavigation consumes the oldest one first.
        mutableState.update { it.copy(navigationStack = it.navigationStack + event) }
    }

    // Edits are ignored while a save or delete is in progress.
    private fun updateState(update: (CommodityEditState) -> CommodityEditState) {
        mutableState.update { if (it.isSaving) it else update(it) }
    }

    /**
     * name here is the view model's text flow, not a state field. A blank name gives
     * blankNameError. Otherwise a case-insensitive match with a different id gives
     * duplicateNameError, and no match sets null, which clears an earlier error. For example,
     * renaming "Iron" to "iron" matches only itself and passes, while a new "IRON" fails when
     * "Iron" exists.
     */
    private fun CommodityEditState.validateName(commodities: List<CommodityItem>): CommodityEditState {
        return if (name.value.isBlank())
            copy(nameError = Res.string.blankNameError)
        else copy(nameError =
            commodities.firstOrNull {
                it.name.equals(name.value, ignoreCase = true) && it.id != this@CommodityEditViewModel.commodityId
            }?.let { Res.string.duplicateNameError })
    }
}
