/*
 * Backs a vehicle edit form: it loads an existing vehicle's fields and picture into state flows,
 * takes form edits and a chosen file key, and on save writes the vehicle and then uploads the
 * file. The form text lives in one VehicleState flow that setUserState replaces whole, while the
 * picture and file key flows change only through the initial load and selectFileKey. save reads
 * whatever state holds at the moment its coroutine runs, so edits must be pushed through
 * setUserState first.
 */
package com.dortano.core.navigation.vehicleedit

import com.dortano.core.data.PictureRepository
import com.dortano.core.pictures.upload.PictureUploader
import com.dortano.core.data.VehicleRepository
import com.dortano.core.model.FileKey
import com.dortano.core.model.Picture
import com.dortano.core.model.VehicleId
import com.dortano.core.model.VehicleSave
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VehicleEditComponent(
    private val vehicleRepository: VehicleRepository,
    private val fileUploader: PictureUploader,
    private val pictureRepository: PictureRepository,
    private val scaleId: UUID,
    private val userId: UUID,
    private val vehicleId: VehicleId?,
    private val trailerId: UUID?,
):BaseViewModel() {

    private val mutableState = MutableStateFlow(VehicleState())
    val state: StateFlow<VehicleState> = mutableState.asStateFlow()
    private val mutablePicture: MutableStateFlow<Picture?> = MutableStateFlow(null)
    val picture: StateFlow<Picture?> = mutablePicture
    private val _fileKey = MutableStateFlow<FileKey?>(null)
    val fileKey: StateFlow<FileKey?> = _fileKey.asStateFlow()

    init {
        if (vehicleId != null) {
            // Loading runs asynchronously on the view model's scope, so state starts as the
            // default VehicleState and is replaced once the repository answers; a null answer
            // leaves both state and picture unchanged.
            scope.launch {
                vehicleRepository.getVehicleInfo(vehicleId)?.let { info ->
                    mutableState.value = VehicleState(
                        vin = info.vin ?: "",
                        description = info.description ?: "",
                        color = info.color ?: "",
                        licensePlate = info.licensePlate ?: "",
                        year = info.year?.toString() ?: "",
                        brand = info.brand ?: "",
                        trailerLicensePlate = info.trailerLicensePlate ?: "",
                        model = info.model ?: ""
                    )
                    mutablePicture.value = pictureRepository.getPicture(vehicleId.value)
                }
            }
        }
    }

    fun selectFileKey(fileKey: FileKey) {
        _fileKey.value = fileKey
        // A vehicle without an id gets a fresh random one for this preview picture.
        val id = vehicleId?.value ?: UUID.randomUUID()
        mutablePicture.value = Picture(
            fileKey = fileKey,
            id = id,
            thumbnailUrl = "",
            fileUrl = "",
            uploadPresignedUrl = ""
        )
    }

    fun save(onSaved: (VehicleId) -> Unit) {
        scope.launch {
            val id = vehicleId ?: VehicleId()
            // Blank fields become null and year is parsed leniently: "1998" gives 1998, while ""
            // or "19x8" give null.
            val vehicleSave = state.value.let {
                VehicleSave(
                    id = id,
                    scaleId = scaleId,
                    trailerId = trailerId,
                    brand = it.brand.ifBlank { null },
                    model = it.model.ifBlank { null },
                    color = it.color.ifBlank { null },
                    licensePlate = it.licensePlate.ifBlank { null },
                    vin = it.vin.ifBlank { null },
                    description = it.description.ifBlank { null },
                    trailerLicensePlate = it.trailerLicensePlate.ifBlank { null },
                    year = it.year.ifBlank { null }?.toIntOrNull(),
                    url = null
                )
            }
            vehicleRepository.save(vehicleSave, userId)
            // The upload starts only after the vehicle save returns, and onSaved fires last, so
            // callers get the id once both steps have finished; a thrown error ends the coroutine
            // before onSaved.
            fileKey.value?.let {
                fileUploader.upload(scaleId, userId, id, it)
            }
            onSaved(id)
        }
    }

    fun setUserState(newState: VehicleState) {
        // The whole form is swapped at once, so callers pass a full copy with their edit applied.
        mutableState.value = newState
    }
}
