package com.dortano.core.model

import java.util.UUID

/** A stored picture: its file, and the URLs to show and to upload it. */
data class Picture(
    val fileKey: FileKey,
    val id: UUID,
    val thumbnailUrl: String,
    val fileUrl: String,
    val uploadPresignedUrl: String,
)
