package com.dortano.core.data

import com.dortano.core.model.CartPayment
import com.dortano.core.model.CategoryId
import com.dortano.core.model.CommodityId
import com.dortano.core.model.PackageId
import com.dortano.core.model.PackageItem
import com.dortano.core.model.PackageStatus
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Bills, packages and their shipment links. Supplied by the app. */
interface BolRepository {
    fun observeBols(userId: UUID): Flow<List<CartPayment>>

    fun observePackages(
        ownerId: UUID,
        status: PackageStatus? = null,
        categoryId: CategoryId? = null,
        commodityId: CommodityId? = null,
    ): Flow<List<PackageItem>>

    suspend fun createPackage(ownerId: UUID, targetId: UUID, imgFilenameId: String?): PackageId

    /** Links the item to [shipmentId], or unlinks it when that is null. */
    suspend fun assignShipment(driverId: UUID, itemId: UUID, shipmentId: UUID?)
}
