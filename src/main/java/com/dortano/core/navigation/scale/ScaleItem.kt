/*
 * Sealed contract shared by every scale entry: a display label plus an untyped, nullable key.
 */
package com.dortano.core.navigation.scale

sealed interface ScaleItem {
    val label: String
    val key: Any?
}
