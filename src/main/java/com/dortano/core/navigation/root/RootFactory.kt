/*
 * Wraps a function that builds a RootComponent from a component context.
 */
package com.dortano.core.navigation.root

import com.arkivanov.decompose.ComponentContext

class RootFactory(val create: (ComponentContext) -> RootComponent)
