package com.dortano.core.navigation.shared

import com.dortano.core.model.FileKey

/** A screen that takes a file the user picked; [name] is the file's name, if known. */
interface FileAttachment {
    fun attachFile(name: String?, key: FileKey)
}
