package com.dortano.core.domain.usecase

import com.dortano.core.model.FileKey
import java.util.UUID

/** Attaches stored files to tickets. Supplied by the app. */
interface FileRepository {
    suspend fun attach(storeId: UUID, employeeId: UUID, ticketId: UUID, key: FileKey)
}
