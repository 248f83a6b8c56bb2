package com.dortano.core.model

import java.util.UUID

data class Picture(
    val fileKey: FileKey,
    val id: UUID,
    val thumbnailUrl: String,
    val fileUrl: String,
    val uploadPresignedUrl: String,
)
