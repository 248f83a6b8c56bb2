package com.dortano.core.navigation.cameraedit

import com.arkivanov.decompose.c
import com.arkivanov.decompose.d
import com.arkivanov.essenty.backhandler.g
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.statekeeper.b

/**
 * Forwards every member to the wrapped context and carries the edit component and its dismiss
 * callback alongside.
 */
class WrappedComponentContext(
    private val context:c,
    val component:EditCameraComponent,
    val onDismiss:()->Unit
) : c{
    override fun b(): Lifecycle = context.b()
    override fun c(): b = context.c()
    override fun d(): com.arkivanov.essenty.a.b = context.d()
    override fun e(): g = context.e()
    override fun a(): d = context.a()

}
