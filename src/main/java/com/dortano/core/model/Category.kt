package com.dortano.core.model

import java.util.UUID

/** A category that commodities belong to. */
data class Category(val id: UUID)
