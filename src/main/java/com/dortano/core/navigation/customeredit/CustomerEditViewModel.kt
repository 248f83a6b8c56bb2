/*
 * Backs a screen that creates or edits a customer. It loads an existing customer into the form,
 * and looks for a matching customer while a new one is typed in. It also stores front and back
 * licence pictures, reads the PDF417 barcode on the back picture to fill the form, and saves the
 * customer before uploading the pictures. Typed fields live in the Compose `formState`. Picture
 * keys, matches, errors, folder pictures and the saved id live in the `EditState` flow, which
 * `saveCustomer` reads once the repository save has returned.
 */
package com.dortano.core.navigation.customeredit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import co.touchlab.kermit.Logger
import com.dortano.core.barcode.BarcodeDecoder
import com.dortano.core.barcode.BarcodeFormat
import com.dortano.core.barcode.BarcodeParser
import com.dortano.core.barcode.BarcodeReader
import com.dortano.core.barcode.BarcodeResult
import com.dortano.core.barcode.ParseResult
import com.dortano.core.common.util.reportNewestFile
import com.dortano.core.data.CustomerEditRepository
import com.dortano.core.images.ImageStore
import com.dortano.core.images.files.awaitSaved
import com.dortano.core.model.Customer
import com.dortano.core.model.LicenseDetails
import com.dortano.core.model.CustomerId
import com.dortano.core.model.CustomerSave
import com.dortano.core.model.ErrorMessage
import com.dortano.core.model.FileKey
import com.dortano.core.model.FileKeyFactory
import com.dortano.core.model.LicensePictureLabel
import com.dortano.core.model.NavigationEvent
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.pictures.upload.PictureUploader
import com.dortano.core.preference.PreferenceRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import java.util.UUID

/**
 * A null `customerId` means a new customer is being created, and it also turns off the matching
 * search.
 */
class CustomerEditViewModel(
  private val repository: CustomerEditRepository,
  private val pictureUploader: PictureUploader,
  private val barcodeDecoder: BarcodeDecoder,
  private val imageStore: ImageStore,
  val scanner: BarcodeReader,
  private val settings: PreferenceRepository,
  private val ownerId: UUID,
  private val storeId: UUID,
  private val customerId: CustomerId?
) : BaseViewModel() {

  private val logger = Logger.withTag("CustomerEditViewModel")

  /**
   * Only this view model writes `stateFlow`; callers see it through the read-only `uiState`.
   */
  private val stateFlow = MutableStateFlow(EditState())
  val uiState = stateFlow.asStateFlow()

  /**
   * Only `updateFormState` and `fillForm` change this, so callers must send every edit through
   * `updateFormState`.
   */
  var formState by mutableStateOf(CustomerFormState())
    private set

  init {
    if (customerId != null) {
      scope.launch {
        // If the repository finds no customer, the form stays at its defaults.
        repository.getCustomer(customerId)?.let {
          fillForm(it)
        }
      }
    }
    scope.launch {
      // A missing or blank `image_folder` setting turns the folder watch off; otherwise each file
      // `reportNewestFile` reports is added to `pictures`.
      val directory = settings.getString("image_folder")?.takeUnless { it.isBlank() } ?: return@launch
      reportNewestFile(SystemFileSystem, Path(directory)) { file ->
        stateFlow.update {
          it.copy(pictures = it.pictures + file)
        }
      }
    }
  }

  /**
   * Makes further `saveCustomer` calls do nothing until the running save coroutine finishes.
   */
  private var saveScheduled = false

  fun updateFormState(newFormState: CustomerFormState) {
    val oldFormState = formState
    formState = newFormState
    // Only name, licence number or document number start a search; other field edits just replace
    // the form.
    if (oldFormState.name != newFormState.name ||
      oldFormState.licenseNumber != newFormState.licenseNumber ||
      oldFormState.documentNumber != newFormState.documentNumber
    ) {
      // Cancelling the earlier search means only the newest edit can set `matchedCustomer`.
      searchJob?.cancel()
      searchJob = scope.launch {
        // A name alone does not search. For example, name "Ann" with a blank licence and document
        // number gives null, which clears any earlier match. Blank fields are sent as null, and
        // only the first result is used.
        val matchedCustomer = if (customerId != null || // Editing an existing customer
          newFormState.licenseNumber.isBlank() && newFormState.documentNumber.isBlank() // No search fields
        ) null
        else repository.searchCustomers(
          ownerId,
          newFormState.licenseNumber.takeUnless { it.isBlank() },
          newFormState.name.takeUnless { it.isBlank() },
          newFormState.documentNumber.takeUnless { it.isBlank() })
          .firstOrNull()
        stateFlow.update {
          // When the match is unchanged, the current state is returned as is.
          if (matchedCustomer != it.matchedCustomer) it.copy(matchedCustomer = matchedCustomer) else it
        }
        searchJob = null
      }
    }
  }

  fun saveCustomer() {
    if (saveScheduled) {
      return
    }
    saveScheduled = true
    scope.launch {
      // An existing customer keeps its id; otherwise a new `CustomerId` is made inside this
      // coroutine.
      val id = customerId ?: CustomerId()
      val form = formState
      // A loaded customer keeps its original creation time; a new one gets the current time.
      val createdAt = form.createdAt ?: Clock.System.now()
      val customer = CustomerSave(
        id,
        ownerId,
        form.licenseNumber,
        form.name,
        form.documentNumber,
        form.dateOfBirth,
        form.licenseExpiry,
        form.address1,
        form.address2,
        form.town,
        form.region,
        form.postcode,
        form.country,
        form.phone,
        form.email,
        false,
        null,
        createdAt,
        null,
      )
      repository.saveCustomer(
        storeId = storeId,
        customer = customer,
      )
      // The keys are read after the repository save returns, so a picture loaded while it was
      // suspended is still uploaded. The front upload finishes before the back upload starts.
      uiState.value.frontKey?.let {
        pictureUploader.upload(
          ownerId,
          storeId,
          id,
          LicensePictureLabel.Front,
          it
        )
      }
      uiState.value.backKey?.let {
        pictureUploader.upload(
          ownerId,
          storeId,
          id,
          LicensePictureLabel.Back,
          it
        )
      }
      // `savedCustomerId` is set only after the save and both uploads have returned.
      stateFlow.update {
        it.copy(savedCustomerId = id)
      }
      saveScheduled = false
    }
  }

  fun loadFrontPicture(path: Path) {
    scope.launch {
      // Each load makes a new `.jpg` key and replaces the earlier front key in state.
      val fileKey = FileKeyFactory.create(".jpg")
      imageStore.save(
        path,
        fileKey,
      )
      stateFlow.update { it.copy(frontKey = fileKey) }
    }
  }

  fun loadBackPicture(path: Path) {
    scope.launch {
      val fileKey = FileKeyFactory.create(".jpg")
      imageStore.save(
        path,
        fileKey,
      )
      stateFlow.update {
        it.copy(backKey = fileKey)
      }
      // Only the back picture goes through barcode decoding; the front is just stored.
      decodeBarcode(fileKey)
    }
  }

  // Waits until a picture stored under the key is available, then uses it as the back picture.
  private fun saveBackPicture(fileKey: FileKey) {
    scope.launch {
      imageStore.awaitSaved(fileKey, 1.5)
      stateFlow.update {
        it.copy(backKey = fileKey)
      }
      decodeBarcode(fileKey)
    }
  }

  // Waits until a picture stored under the key is available, then uses it as the front picture.
  private fun saveFrontPicture(fileKey: FileKey) {
    scope.launch {
      imageStore.awaitSaved(fileKey, 1.5)
      stateFlow.update { it.copy(frontKey = fileKey) }
    }
  }

  private var searchJob: Job? = null

  fun removeImage(path: Path) {
    stateFlow.update {
      it.copy(pictures = it.pictures - path)
    }
  }

  /**
   * A decode failure and a parse failure each add an error; only a successful parse changes the
   * form.
   */
  private suspend fun decodeBarcode(fileKey: FileKey) {
    when (val barcodeResult = barcodeDecoder.decode(fileKey, BarcodeFormat.PDF417)) {
      is BarcodeResult.Failure -> addError(ErrorMessage(barcodeResult.message))
      is BarcodeResult.Success -> {
        when (val parseResult = BarcodeParser.parse(barcodeResult.value)) {
          is ParseResult.Failure -> addError(ErrorMessage(parseResult.message))
          is ParseResult.Success -> applyCustomerDetails(parseResult.value)
        }
      }
    }
  }

  private fun addError(error: NavigationEvent) {
    // Errors build up; nothing here removes them.
    stateFlow.update { it.copy(errors = it.errors + error) }
  }

  fun applyCustomerDetails(customer: LicenseDetails) {
    logger.d("Setting values: $customer")
    // Going through `updateFormState` lets a scanned licence start the matching search. The name
    // is built as "first last", and address2, phone and email keep their current values.
    updateFormState(
      formState.copy(
        licenseNumber = customer.licenseNumber,
        name = "${customer.firstName} ${customer.lastName}",
        documentNumber = customer.documentNumber,
        address1 = customer.address1,
        town = customer.town,
        region = customer.region,
        postcode = customer.postcode,
        country = customer.country,
        licenseExpiry = customer.licenseExpiry,
        dateOfBirth = customer.dateOfBirth,
      )
    )
  }

  private fun fillForm(
    customer: Customer,
  ) {
    stateFlow.update { it.copy(customer = customer) }
    val address = customer.address
    // Null fields become empty strings. The form is set directly, so loading does not start a
    // search.
    formState = CustomerFormState(
      licenseNumber = customer.licenseNumber ?: "",
      name = customer.name ?: "",
      documentNumber = customer.documentNumber ?: "",
      address1 = address.address1 ?: "",
      address2 = address.address2 ?: "",
      town = address.town ?: "",
      region = address.region ?: "",
      postcode = address.postcode ?: "",
      country = address.country ?: "",
      phone = customer.phone ?: "",
      email = customer.email ?: "",
      licenseExpiry = customer.licenseExpiry,
      dateOfBirth = customer.dateOfBirth,
      createdAt = customer.createdAt,
    )
  }
}
