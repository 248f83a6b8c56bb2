package com.dortano.core.navigation.packages

import com.arkivanov.decompose.ComponentContext
import java.util.UUID

/**
 * Component for package navigation: delegates to the given component context and exposes
 * the [PackageNavigationStore] together with the host-supplied callbacks.
 */
class PackageNavigationComponent(
    private val component: ComponentContext,
    val packageStore: PackageNavigationStore,
    val onNavigate: (UUID) -> Unit,
    val onDismiss: (UUID?) -> Unit,
    val onBack: () -> Unit,
) : ComponentContext by component
