/*
 * Pairs a ComponentContext with an edit component and a dismiss callback, delegating all context
 * members.
 */
package com.dortano.core.navigation.cameraedit

import com.arkivanov.decompose.ComponentContext

class WrappedComponentContext(
    private val context:ComponentContext,
    val component:EditCameraComponent,
    val onDismiss:()->Unit
) : ComponentContext by context
