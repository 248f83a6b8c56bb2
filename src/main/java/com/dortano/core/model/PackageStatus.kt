package com.dortano.core.model

/** Whether a package is assigned to a shipment yet. */
enum class PackageStatus { UNASSIGNED, ASSIGNED }
