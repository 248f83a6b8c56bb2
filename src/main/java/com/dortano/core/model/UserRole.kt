package com.dortano.core.model

/** A user's role, by name. */
typealias UserRole = String
