/*
 * Holds one function that builds a component from a context, two values and a result callback.
 */
package com.dortano.core.navigation.vehicleedit

import com.arkivanov.decompose.ComponentContext

class ComponentFactory(
    val create: (ComponentContext, Any?, Any?, (Any?) -> Unit) -> Any,
)
