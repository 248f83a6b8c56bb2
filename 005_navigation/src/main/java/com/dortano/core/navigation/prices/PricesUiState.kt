package com.dortano.core.navigation.prices

import com.dortano.core.navigation.shared.SnackbarMessage

/**
 * The printing flag blocks overlapping prints; messages keep the order they were added in.
 */
data class PricesUiState(
    val printing: Boolean = false,
    val messages: List<SnackbarMessage> = emptyList(),
)
