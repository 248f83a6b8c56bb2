/*
 * Delegates every ComponentContext member to the wrapped context and also carries the shared
 * dependencies and a no-argument callback.
 */
package com.dortano.core.navigation.camera

import com.arkivanov.decompose.ComponentContext

class NavigationContext(
    context: ComponentContext,
    val dependencies: NavigationDependencies,
    val factory: () -> Unit
): ComponentContext by context
