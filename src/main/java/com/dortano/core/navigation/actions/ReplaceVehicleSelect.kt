/*
 * Removes every entry with vehicleSelect's runtime class and appends vehicleSelect, leaving one
 * such entry; a null entry throws.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceVehicleSelect(private val vehicleSelect: SharedConfig.VehicleSelect) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack
        .filter { (it!!::class.java) != vehicleSelect::class.java } + vehicleSelect
}
