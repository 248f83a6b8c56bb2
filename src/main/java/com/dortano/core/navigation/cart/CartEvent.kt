/*
 * Closed set of cart events, with NavigateBack as its only case.
 */
package com.dortano.core.navigation.cart

sealed interface CartEvent {
    data object NavigateBack : CartEvent
}
