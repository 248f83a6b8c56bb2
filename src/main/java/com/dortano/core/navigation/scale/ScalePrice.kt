/*
 * Scale entry keyed by an ItemElement whose value is saved and loaded as a String, unlike the
 * Float values of ScalePercent.
 */
package com.dortano.core.navigation.scale

import com.dortano.core.navigation.itemedit.ItemElement

data class ScalePrice(
    override val label: String,
    override val key: ItemElement?,
    val save: (String) -> Unit,
    val load: () -> String
) : ScaleItem
