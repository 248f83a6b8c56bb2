package com.dortano.core.domain.packages

import com.dortano.core.model.CommodityId
import com.dortano.core.model.PackageGroup

/** Package totals per commodity. Supplied by the app. */
interface PackageGroupSource {
    suspend fun getGroupData(commodityId: CommodityId): PackageGroup
}
