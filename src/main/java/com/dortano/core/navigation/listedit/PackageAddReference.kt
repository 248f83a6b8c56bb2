package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shipment.ShipmentViewModel

internal class PackageAddReference(
    private val shipment: ShipmentViewModel,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        // Forwards each id to the shipment unchanged, with no filtering or deduplication here.
        shipment.attachItem(packageId.value)
    }
}
