package com.dortano.core.common.util

import java.util.UUID

object UuidParser {
    /** The UUID in [value], or null when it is not one. */
    fun parseOrNull(value: String): UUID? =
        try {
            UUID.fromString(value)
        } catch (e: IllegalArgumentException) {
            null
        }
}
