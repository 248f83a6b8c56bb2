/*
 * Delegates every ComponentContext member to the wrapped context, adding a Picture and a close
 * callback.
 */
package com.dortano.core.navigation.picture

import com.arkivanov.decompose.ComponentContext
import com.dortano.core.model.Picture

class PictureComponentContext(
    private val componentContext: ComponentContext,
    val picture: Picture,
    val onClose: () -> Unit
) : ComponentContext by componentContext
