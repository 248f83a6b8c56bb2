package com.dortano.core.model

/** Totals of one commodity's packages. */
data class PackageGroup(val weightLb: Double, val itemCount: Int)
