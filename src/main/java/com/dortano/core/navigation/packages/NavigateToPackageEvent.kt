package com.dortano.core.navigation.packages

import com.dortano.core.model.PackageId

/**
 * One-shot event: open the package with this id.
 */
data class NavigateToPackageEvent(val packageId: PackageId)
