package com.dortano.core.data

import com.dortano.core.model.Picture
import java.util.UUID

/** Pictures of tickets and vehicles. Supplied by the app. */
interface PictureRepository {
    suspend fun getPicture(id: UUID): Picture?
}
