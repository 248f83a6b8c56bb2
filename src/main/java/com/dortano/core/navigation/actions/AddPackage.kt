/*
 * Attaches a package to the shipment view model by passing the raw value of its id.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shipment.ShipmentViewModel

class AddPackage(private val shipment: ShipmentViewModel) : (PackageId) -> Unit {
    override fun invoke(id: PackageId) {
        shipment.attachItem(id.value)
    }
}
