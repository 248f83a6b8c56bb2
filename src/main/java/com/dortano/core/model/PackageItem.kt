package com.dortano.core.model

/** A package in a package list. */
data class PackageItem(val id: PackageId)
