/*
 * Holds a caller-supplied lambda that produces NavigationDependencies whenever it is invoked.
 */
package com.dortano.core.navigation.camera

class ComponentFactory (
    val create: () -> NavigationDependencies
)
