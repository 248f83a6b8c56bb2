/*
 * Moves the given package edit to the list's end, dropping its first equal occurrence or simply
 * appending it.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class PackageEditListUpdate(private val edit: SharedConfig.PackageEdit): (List<SharedConfig>) -> List<SharedConfig> {
    override fun invoke(value: List<SharedConfig>): List<SharedConfig> =
        value.minus(edit).plus(edit)
}
