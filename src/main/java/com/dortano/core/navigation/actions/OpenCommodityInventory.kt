/*
 * Wraps a CommodityInventory config built from the id in a transformer and passes it, with a new
 * callback, to root.stack.a.
 */
package com.dortano.core.navigation.actions

import com.dortano.core.model.CommodityId
import com.dortano.core.navigation.shared.SharedConfig

class OpenCommodityInventory(private val root: RootComponent) : (CommodityId) -> Unit {
    override fun invoke(id: CommodityId) {
        root.stack.a(OpenCommodityInventoryTransformer(SharedConfig.CommodityInventory(id)), OpenCommodityInventoryCallback())
    }
}
