package com.dortano.core.navigation.packages

import com.dortano.core.model.PackageId

/** A package the list hands to the host, removed once handled. */
sealed interface PackageSelection {
    data class Created(val id: PackageId) : PackageSelection
}
