/*
 * Declares vehicle lookup by id, which may yield null, and saving a vehicle for a user.
 */
package com.dortano.core.data

import com.dortano.core.model.VehicleId
import com.dortano.core.model.VehicleInfo
import com.dortano.core.model.VehicleSave
import java.util.UUID

/** Vehicles. Supplied by the app. */
interface VehicleRepository {
    suspend fun getVehicleInfo(id: VehicleId): VehicleInfo?
    suspend fun save(vehicle: VehicleSave, userId: UUID)
}
