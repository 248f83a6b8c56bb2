package com.dortano.core.navigation.packages

import com.dortano.core.model.CommodityId

/** One commodity's package totals in the package list. */
data class PackageGroupData(val id: CommodityId, val name: String, val weightLb: Double, val itemCount: Int)
