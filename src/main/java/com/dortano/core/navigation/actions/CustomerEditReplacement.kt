/*
 * Pushes a customer edit entry for the id on top of the current one, leaving the earlier entry
 * reachable with back.
 */
package com.dortano.core.navigation.actions

import com.arkivanov.decompose.router.stack.push
import com.dortano.core.model.CustomerId
import com.dortano.core.navigation.shared.SharedConfig

internal class CustomerEditReplacement(
    private val root: RootComponent,
) : (CustomerId) -> Unit {
    override fun invoke(customerId: CustomerId) {
        root.stack.push(SharedConfig.CustomerEdit(customerId))
    }
}
