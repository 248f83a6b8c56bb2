package com.dortano.core.data.mapper

import com.dortano.core.model.QuickWordSave
import com.dortano.core.model.WordItem
import java.util.UUID

object QuickWordMapper {
    /** The word as it is saved for [ownerId]. */
    fun toQuickWordSave(item: WordItem, ownerId: UUID) = QuickWordSave(item.id, ownerId, item.text, item.position)
}
