/*
 * Pushes a vehicle selection entry built from a customer id rather than a vehicle id, keeping the
 * current entry beneath it.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class VehicleSelectReplacement(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.push(SharedConfig.VehicleSelect(customerId))
    }
}
