/*
 * Scale entry carrying only a label and key, with no save or load functions.
 */
package com.dortano.core.navigation.scale

data class ScalePicture(
    override val label: String,
    override val key: Any?
) : ScaleItem
