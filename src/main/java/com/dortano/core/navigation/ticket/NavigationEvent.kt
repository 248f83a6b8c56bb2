/*
 * Sealed set of navigation requests held in TicketUiState.navigate, so a when over it must cover
 * all four cases.
 */
package com.dortano.core.navigation.ticket

import com.dortano.core.model.CustomerId
import com.dortano.core.model.ItemId

sealed interface NavigationEvent {
    data object NavigateBack : NavigationEvent
    data object NavigateToSign : NavigationEvent
    data class NavigateToNewItem(val itemId: ItemId) : NavigationEvent
    data class NavigateToCustomer(val customerId: CustomerId) : NavigationEvent
}
