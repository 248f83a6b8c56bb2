package com.dortano.core.model

import java.util.UUID

object FileKeyFactory {
    /** A new, unique key for a file with this [extension] (with its dot, e.g. ".jpg"). */
    fun create(extension: String) = FileKey(UUID.randomUUID().toString() + extension)
}
