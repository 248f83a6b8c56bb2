package com.dortano.core.model

import java.util.UUID

/** A quick word as it is saved. */
data class QuickWordSave(val id: UUID, val ownerId: UUID, val text: String, val position: Int)
