/*
 * Scale item with a label and key, plus save and load callbacks.
 */
package com.dortano.core.navigation.scale

data class ScaleWeight(
    override val label: String,
    override val key: Any?,
    val save: (Any?) -> Unit,
    val load: () -> Any?
) : ScaleItem
