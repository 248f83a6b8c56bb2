/*
 * Checks the customer edit view model. It fills the form from a licence barcode, finds a matching
 * stored customer, saves with both licence pictures uploaded, reports barcode errors, allows only
 * one save at a time, and watches an image folder. Each view model gets fakes that read and write
 * the test's fields, so a test can change the barcode result, hold a save open through a deferred,
 * or point the preferences at a folder. The save, search and upload calls are logged in lists for
 * the assertions.
 */
package com.dortano.core.navigation.customeredit

import com.dortano.core.barcode.BarcodeDecoder
import com.dortano.core.barcode.BarcodeFormat
import com.dortano.core.barcode.BarcodeReader
import com.dortano.core.barcode.BarcodeResult
import com.dortano.core.data.CustomerEditRepository
import com.dortano.core.images.ImageStore
import com.dortano.core.model.Address
import com.dortano.core.model.Customer
import com.dortano.core.model.CustomerId
import com.dortano.core.model.CustomerSave
import com.dortano.core.model.ErrorMessage
import com.dortano.core.model.FileKey
import com.dortano.core.model.LicensePictureLabel
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.pictures.upload.PictureUploader
import com.dortano.core.preference.PreferenceRepository
import java.util.UUID
import kotlin.io.path.writeBytes
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.io.files.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CustomerEditViewModelTest : ScreenTest() {
    private val created = Instant.fromEpochSeconds(1)
    private val stored = Customer("D1", "John Smith", null, null, null, Address(null, null, null, null, null, null), null, null, created)
    private val searched = mutableListOf<List<String?>>()
    private val saved = mutableListOf<CustomerSave>()
    /**
     * Created complete, so saves return at once unless a test swaps in a pending one.
     */
    private var saving = CompletableDeferred(Unit)
    private val uploads = mutableListOf<Pair<CustomerId, LicensePictureLabel>>()
    /**
     * Default back-of-licence barcode text; the first test expects the name, licence number and
     * birth date parsed from it.
     */
    private var barcode: BarcodeResult = BarcodeResult.Success("ANSI 6360140DLDAQD1\nDCSSMITH\nDACJOHN\nDBB07041980")
    /**
     * Null by default, so no folder is set unless a test assigns one.
     */
    private var imageFolder: String? = null

    private fun viewModel(id: CustomerId?) = CustomerEditViewModel(
        object : CustomerEditRepository {
            override suspend fun getCustomer(id: CustomerId) = stored
            override suspend fun searchCustomers(ownerId: UUID, licenseNumber: String?, name: String?, documentNumber: String?) =
                listOf(stored).also { searched += listOf(licenseNumber, name, documentNumber) }
            override suspend fun saveCustomer(storeId: UUID, customer: CustomerSave) { saved += customer; saving.await() }
        },
        object : PictureUploader by notCalled() {
            override suspend fun upload(ownerId: UUID, storeId: UUID, customerId: CustomerId, label: LicensePictureLabel, key: FileKey) {
                uploads += customerId to label
            }
        },
        object : BarcodeDecoder { override suspend fun decode(key: FileKey, format: BarcodeFormat) = barcode },
        object : ImageStore by notCalled() { override suspend fun save(source: Path, key: FileKey) = Unit },
        object : BarcodeReader {},
        object : PreferenceRepository by notCalled() {
            // Answers only for the "image_folder" key; any other key gets null.
            override suspend fun getString(key: String) = imageFolder.takeIf { key == "image_folder" }
        },
        UUID(0, 1), UUID(0, 2), id,
    )

    @Test
    fun `a licence back fills the form, finds the stored customer, and saves with both pictures`() = runTest {
        val viewModel = viewModel(null)
        viewModel.loadFrontPicture(Path("front.jpg"))
        viewModel.loadBackPicture(Path("back.jpg"))
        // Reading the back picture fills the name as given name then surname, along with the
        // licence number and the birth date.
        assertEquals(listOf("JOHN SMITH", "D1", LocalDate(1980, 7, 4)), viewModel.formState.run { listOf(name, licenseNumber, dateOfBirth) })
        // The lookup is made with the licence number and name and no document number, and the
        // stored customer it returns is shown as the match.
        assertEquals(listOf("D1", "JOHN SMITH", null) to stored, searched.single() to viewModel.uiState.value.matchedCustomer)

        viewModel.saveCustomer()
        // Saving a new customer assigns it an id, which appears both in the saved record and in
        // the UI state.
        val id = viewModel.uiState.value.savedCustomerId!!
        assertEquals(id to "JOHN SMITH", saved.single().run { this.id to name })
        // Both pictures are uploaded under the new id, front first.
        assertEquals(listOf(id to LicensePictureLabel.Front, id to LicensePictureLabel.Back), uploads)

        // A stored customer: no search, creation time kept.
        viewModel(CustomerId()).run { updateFormState(formState.copy(licenseNumber = "X1")); saveCustomer() }
        // The name comes from the stored customer, the edited licence number is kept, and the
        // search count is still one.
        assertEquals(listOf("John Smith", "X1", created, 1), saved.last().run { listOf(name, licenseNumber, createdAt, searched.size) })
    }

    @Test
    fun `unreadable barcodes become errors and one save runs at a time`() = runTest {
        val viewModel = viewModel(null)
        // A failed decode is listed with its own message.
        barcode = BarcodeResult.Failure("No barcode found")
        viewModel.loadBackPicture(Path("blurred.jpg"))
        // A barcode without a licence number is also listed as an error, after the first one.
        barcode = BarcodeResult.Success("DCSSMITH\nDACJOHN")
        viewModel.loadBackPicture(Path("no-licence.jpg"))
        assertEquals(listOf(ErrorMessage("No barcode found"), ErrorMessage("No licence number in barcode")), viewModel.uiState.value.errors)

        // From here each save waits, so the second call arrives while the first is still running.
        saving = CompletableDeferred()
        viewModel.saveCustomer()
        viewModel.saveCustomer()
        saving.complete(Unit)
        // Only the first call reached the repository.
        assertEquals(1, saved.size)
    }

    @Test
    fun `a new picture in the image folder is listed`() = runTest {
        // Points the preference at the test's directory, so the new view model watches that
        // folder.
        imageFolder = "$dir"
        val viewModel = viewModel(null)
        // Written until the watch (its own thread) reports one.
        withContext(Dispatchers.Default) {
            // One new file is written every 300 ms until a picture is listed. The loop gives up
            // with a timeout after 20 seconds.
            withTimeout(20_000) { while (viewModel.uiState.value.pictures.isEmpty()) dir.resolve("${System.nanoTime()}.jpg").writeBytes(byteArrayOf(1)).also { delay(300) } }
        }
        // The listed picture is one of the files written into the watched folder.
        assertEquals("$dir", viewModel.uiState.value.pictures.first().parent.toString())
        viewModel.onDestroy()
        // Waits until the view model scope's job has completed after onDestroy, before the test
        // ends.
        viewModel.scope.coroutineContext.job.join()
    }
}
