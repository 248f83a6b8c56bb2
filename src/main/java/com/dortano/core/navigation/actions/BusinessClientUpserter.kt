/*
 * Keeps at most one entry of the business client's exact runtime class: all such entries are
 * removed and the given client is appended last.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

class BusinessClientUpserter(
    private val client: SharedConfig.BusinessClient,
) : (List<SharedConfig>) -> List<SharedConfig> {
    /**
     * The class check ignores field values, so [BusinessClient(x), Home] becomes [Home,
     * BusinessClient(y)], and an empty list yields just [BusinessClient(y)].
     */
    override fun invoke(list: List<SharedConfig>): List<SharedConfig> = list.filterNot { it::class == client::class } + client
}
