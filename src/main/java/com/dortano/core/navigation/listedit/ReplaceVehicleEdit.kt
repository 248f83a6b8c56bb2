/*
 * Removes every element whose runtime class matches the edit's class, even when its data differs.
 * It then appends this edit, so it is the only one of its class and comes last.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceVehicleEdit(
    private val vehicleEdit: SharedConfig.VehicleEdit
) : (List<Any>) -> List<Any> {

    override fun invoke(
        vehicleEdits: List<Any>
    ): List<Any> {

        val filteredList =
            vehicleEdits.filterNot {
                it::class.java == vehicleEdit::class.java
            }

        return filteredList + vehicleEdit
    }
}
