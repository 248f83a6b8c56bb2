/*
 * Reads a business client once or as a stream, and writes edits through a separate save type tied
 * to an owner.
 */
package com.dortano.core.data

import com.dortano.core.model.BusinessClient
import com.dortano.core.model.BusinessClientId
import com.dortano.core.model.BusinessClientSave
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Business clients. Supplied by the app. */
interface BusinessClientRepository {
    /**
     * The stream's value is nullable, while getBusinessClient returns a client directly.
     */
    fun observeBusinessClient(id: BusinessClientId): Flow<BusinessClient?>
    suspend fun getBusinessClient(id: BusinessClientId): BusinessClient
    suspend fun saveBusinessClient(ownerId: UUID, businessClient: BusinessClientSave)
}
