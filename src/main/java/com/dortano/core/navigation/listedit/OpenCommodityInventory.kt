/*
 * Callback that turns a commodity id into one navigation on the root router.
 */
package com.dortano.core.navigation.listedit

import com.dortano.core.model.CommodityId
import com.dortano.core.navigation.shared.SharedConfig

internal class OpenCommodityInventory(
    private val root: RootComponent,
) : (CommodityId) -> Unit {

    /**
     * The id is stored as commodityId in the config, and a new CommodityInventoryReducer is
     * created on every call.
     */
    override fun invoke(id: CommodityId) {
        root.router.navigate(
            CommodityInventoryChild(
                SharedConfig.CommodityInventory(commodityId = id)
            ),
            CommodityInventoryReducer(),
        )
    }
}
