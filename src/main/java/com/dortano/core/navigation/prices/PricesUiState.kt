package com.dortano.core.navigation.prices

import com.dortano.core.navigation.shared.SnackbarMessage

/**
 * The isLoading flag (a print is running) blocks overlapping prints; messages keep the order they were added in.
 */
data class PricesUiState(
    val isLoading: Boolean = false,
    val messages: List<SnackbarMessage> = emptyList(),
)
