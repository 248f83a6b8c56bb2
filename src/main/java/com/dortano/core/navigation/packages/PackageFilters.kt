/*
 * Bundles the optional status, category and commodity criteria that the package list is queried
 * with.
 */
package com.dortano.core.navigation.packages

import com.dortano.core.model.CategoryId
import com.dortano.core.model.CommodityId
import com.dortano.core.model.PackageStatus

data class PackageFilters(
    val status: PackageStatus?,
    val categoryId: CategoryId?,
    val commodityId: CommodityId?
)
