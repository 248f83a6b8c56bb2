package com.dortano.core.files.pictures

import com.dortano.core.model.FileKey
import java.util.UUID

/** Users' pictures. Supplied by the app. */
interface UserPictureRepository {
    suspend fun savePicture(ownerId: UUID, userId: UUID, key: FileKey)
}
