/*
 * Delegates ComponentContext to the wrapped context and carries a selection component with
 * camera-selected and dismiss callbacks.
 */
package com.dortano.core.navigation.cameras

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.IpCameraId

class WrappedChildComponentContext(
    private val context:ComponentContext,
    val component:CameraSelectionViewModel,
    val onCameraSelected: (IpCameraId)->Unit,
    val onDismiss:()->Unit
) : ComponentContext by context
