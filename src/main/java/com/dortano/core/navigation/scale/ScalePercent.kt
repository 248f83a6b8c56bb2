/*
 * Float scale entry that narrows the key to an ItemElement and pairs a save function with a load
 * function for the value.
 */
package com.dortano.core.navigation.scale

import com.dortano.core.navigation.itemedit.ItemElement

data class ScalePercent(
    override val label: String,
    override val key: ItemElement?,
    val save: (Float) -> Unit,
    val load: () -> Float
) : ScaleItem
