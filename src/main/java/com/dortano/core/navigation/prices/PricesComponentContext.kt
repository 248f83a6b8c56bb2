/*
 * Delegates all ComponentContext members to the wrapped context and adds a PricesViewModel.
 */
package com.dortano.core.navigation.prices

import com.arkivanov.decompose.ComponentContext

class PricesComponentContext(
    private val componentContext: ComponentContext,
    val viewModel: PricesViewModel
) : ComponentContext by componentContext
