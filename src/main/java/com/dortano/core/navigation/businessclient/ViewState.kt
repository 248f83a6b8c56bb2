package com.dortano.core.navigation.businessclient

import com.dortano.core.model.BusinessClientId
import com.dortano.core.navigation.shared.SnackbarMessage

/** The business client screen: its client, the id a save stored, a running report print and the snackbars. */
data class ViewState(
    val businessClientId: BusinessClientId?,
    val savedBusinessClientId: BusinessClientId? = null,
    val printing: Boolean = false,
    val snackbars: List<SnackbarMessage> = emptyList(),
)
