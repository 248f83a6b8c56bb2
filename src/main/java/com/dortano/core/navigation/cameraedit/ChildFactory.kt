/*
 * Holds a function that builds an EditCameraComponent from a ComponentContext.
 */
package com.dortano.core.navigation.cameraedit

import com.arkivanov.decompose.ComponentContext

class ChildFactory(
    val createChild:(ComponentContext)->EditCameraComponent
)
