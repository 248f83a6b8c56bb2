/*
 * Lists commodities by owner or by category, reads one in full, and saves or deletes one under a
 * location id.
 */
package com.dortano.core.data

import com.dortano.core.model.CategoryId
import com.dortano.core.model.Commodity
import com.dortano.core.model.CommodityId
import com.dortano.core.model.CommodityItem
import com.dortano.core.model.CommoditySave
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Commodities. Supplied by the app. */
interface CommodityRepository {
    fun observeCommodities(ownerId: UUID): Flow<List<CommodityItem>>
    /**
     * The lists hold CommodityItem entries, and the full Commodity comes only from getCommodity.
     */
    suspend fun getCommodities(ownerId: UUID): List<CommodityItem>
    suspend fun getCommoditiesForCategory(categoryId: CategoryId): List<CommodityItem>
    suspend fun getCommodity(id: CommodityId): Commodity
    suspend fun saveCommodity(locationId: UUID, commodity: CommoditySave)
    /**
     * Deleting needs the location as well as the commodity id.
     */
    suspend fun deleteCommodity(locationId: UUID, id: CommodityId)
    /**
     * The summary is keyed by a user id and emits the same CommodityItem type as the lists.
     */
    fun observeSummary(userId: UUID): Flow<List<CommodityItem>>
}
