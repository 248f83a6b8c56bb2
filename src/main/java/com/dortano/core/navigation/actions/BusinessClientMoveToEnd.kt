/*
 * Moves one business client config to the end of a config list by equality, so [A, B, C] with B
 * gives [A, C, B]; a client not yet present is simply appended.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class BusinessClientMoveToEnd(
    private val client: SharedConfig.BusinessClient,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * Only the first equal entry is removed, so an earlier duplicate stays in place.
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.minus(client).plus(client)
}
