/*
 * Text scale entry whose load returns a String, while save also accepts null.
 */
package com.dortano.core.navigation.scale

data class ScaleNotes(
    override val label: String,
    override val key: Any?,
    val save: (String?) -> Unit,
    val load: () -> String
) : ScaleItem
