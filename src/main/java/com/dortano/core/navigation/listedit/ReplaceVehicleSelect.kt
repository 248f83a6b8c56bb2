/*
 * Filters out all elements sharing the selection's runtime class, comparing class only and not
 * equality. It then appends the selection, so [S1, X] becomes [X, S2].
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.navigation.shared.SharedConfig

class ReplaceVehicleSelect(
    private val vehicleSelect: SharedConfig.VehicleSelect
) : (List<Any>) -> List<Any> {

    override fun invoke(
        items: List<Any>
    ): List<Any> {

        val filteredList =
            items.filterNot {
                it::class.java == vehicleSelect::class.java
            }

        return filteredList + vehicleSelect
    }
}
