package com.dortano.core.pictures.upload

import com.dortano.core.model.CustomerId
import com.dortano.core.model.FileKey
import com.dortano.core.model.LicensePictureLabel
import com.dortano.core.model.VehicleId
import java.util.UUID

/** Uploads stored pictures of customers' licences and of vehicles. Supplied by the app. */
interface PictureUploader {
    suspend fun upload(ownerId: UUID, storeId: UUID, customerId: CustomerId, label: LicensePictureLabel, key: FileKey)
    suspend fun upload(scaleId: UUID, userId: UUID, vehicleId: VehicleId, key: FileKey)
}
