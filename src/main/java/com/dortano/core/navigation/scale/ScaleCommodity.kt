/*
 * Scale entry that takes a Float through save but has no load function.
 */
package com.dortano.core.navigation.scale

data class ScaleCommodity(
    override val label: String,
    override val key: Any?,
    val save: (Float) -> Unit
) : ScaleItem
