/*
 * Runs VehicleEditComponent over stub repositories. It loads the vehicle's fields and its picture
 * by vehicle id, and takes a new file through its FileAttachment view. On save it turns blank and
 * unparseable fields into null, saves the vehicle, uploads the attached picture and passes the
 * vehicle id to the callback.
 */
package com.dortano.core.navigation.vehicleedit

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.dortano.core.data.PictureRepository
import com.dortano.core.data.VehicleRepository
import com.dortano.core.model.FileKey
import com.dortano.core.model.Picture
import com.dortano.core.model.VehicleId
import com.dortano.core.model.VehicleInfo
import com.dortano.core.model.VehicleSave
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.navigation.shared.FileAttachment
import com.dortano.core.pictures.upload.PictureUploader
import java.util.UUID
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VehicleEditComponentTest : ScreenTest() {
    @Test
    fun `a vehicle loads, takes an attached picture, saves blanks and a bad year as null`() = runTest {
        val truck = VehicleId()
        val photo = Picture(FileKey("t.jpg"), truck.value, "", "", "")
        val saved = mutableListOf<VehicleSave>()
        val uploads = mutableListOf<List<Any>>()
        val component = VehicleEditComponent(
            object : VehicleRepository {
                // Null fields load as empty strings and the year 2015 as the text "2015", as the
                // expected state shows.
                override suspend fun getVehicleInfo(id: VehicleId) = VehicleInfo("1FT", null, "red", "ABC1", "Ford", null, "F-150", 2015)
                override suspend fun save(vehicle: VehicleSave, userId: UUID) { saved += vehicle }
            },
            object : PictureUploader by notCalled() {
                // Records the scale id, vehicle id and key; the user id is not recorded.
                override suspend fun upload(scaleId: UUID, userId: UUID, vehicleId: VehicleId, key: FileKey) { uploads += listOf(scaleId, vehicleId, key) }
            },
            object : PictureRepository { override suspend fun getPicture(id: UUID) = photo.takeIf { id == truck.value } },
            UUID(0, 1), UUID(0, 2), truck, null,
        )
        assertEquals(VehicleState("1FT", "", "red", "ABC1", "2015", "Ford", "", "F-150") to photo, component.state.value to component.picture.value)

        // The file is attached through DelegatingComponentContext, typed as FileAttachment, not by
        // calling the component directly.
        val screen: FileAttachment = DelegatingComponentContext(DefaultComponentContext(LifecycleRegistry()), component, {}, {}, {})
        screen.attachFile("new.jpg", FileKey("new.jpg"))
        // The attached picture keeps the vehicle's UUID as its id.
        assertEquals(FileKey("new.jpg") to truck.value, component.picture.value!!.run { fileKey to id })

        // A space-only color and a year that is not a number.
        component.setUserState(component.state.value.copy(color = " ", year = "20x5"))
        var done: VehicleId? = null
        component.save { done = it }
        assertEquals(listOf(truck, "Ford", null, null), saved.single().run { listOf(id, brand, color, year) })
        // There is one upload, made with UUID(0, 1) as the scale id, and the save callback
        // receives the vehicle id.
        assertEquals(listOf(listOf(UUID(0, 1), truck, FileKey("new.jpg"))) to truck, uploads to done)
    }
}
