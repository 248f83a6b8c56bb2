/*
 * Holds a deferred constructor that builds a ScaleViewModel when invoked.
 */
package com.dortano.core.navigation.scale

class ScaleFactory(
    create: () -> ScaleViewModel
) {
    val factory : () -> ScaleViewModel = create
}
