package com.dortano.core.navigation.shipment

import com.dortano.core.navigation.shared.SnackbarMessage

/** The shipment screen: a running print and the snackbars. */
data class ShipmentUiState(
    val isLoading: Boolean = false,
    val messages: List<SnackbarMessage> = emptyList(),
)
