package com.dortano.core.navigation.listedit

import com.dortano.core.model.PackageId
import com.dortano.core.navigation.shipment.ShipmentViewModel

internal class PackageAddReference(
    private val manager: ShipmentViewModel,
) : (PackageId) -> Unit {
    override fun invoke(packageId: PackageId) {
        // Forwards each id to the manager unchanged, with no filtering or deduplication here.
        manager.attachItem(packageId.value)
    }
}
