package com.dortano.core.navigation.cameras

import com.arkivanov.decompose.c
import com.arkivanov.decompose.d
import com.arkivanov.essenty.backhandler.g
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.statekeeper.b
import com.dortano.core.model.IpCameraId

/**
 * Forwards every member to the wrapped context, carrying the selection view model plus callbacks
 * for a chosen camera id and for dismissal.
 */
class WrappedChildComponentContext(
    private val context:c,
    val component:CameraSelectionViewModel,
    val onCameraSelected: (IpCameraId)->Unit,
    val onDismiss:()->Unit
) : c{
    override fun b(): Lifecycle = context.b()
    override fun c(): b = context.c()
    override fun d(): com.arkivanov.essenty.a.b = context.d()
    override fun e(): g = context.e()
    override fun a(): d = context.a()

}
