/*
 * Drops every entry whose runtime class matches vehicleEdit's and appends vehicleEdit; a null
 * entry throws a NullPointerException.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceVehicleEdit(private val vehicleEdit: SharedConfig.VehicleEdit) : (List<*>) -> List<*> {
    override fun invoke(stack: List<*>) = stack
        .filter { (it!!::class.java) != vehicleEdit::class.java } + vehicleEdit
}
