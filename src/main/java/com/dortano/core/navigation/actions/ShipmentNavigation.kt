/*
 * Pushes a shipment entry keyed by the bill of lading id onto the root stack, above whatever entry
 * is showing now.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.BillOfLadingId
import com.dortano.core.navigation.shared.SharedConfig

internal class ShipmentNavigation(
    private val root: RootComponent,
) : (BillOfLadingId) -> Unit {
    override fun invoke(billOfLadingId: BillOfLadingId) {
        root.stack.push(SharedConfig.Shipment(billOfLadingId))
    }
}
