/*
 * Checks that ShipmentViewModel saves edits, links and unlinks items, prints the bill of lading
 * with cancel and retry, and prints item labels, and that ShipmentListComponent creates a bill of
 * lading and queues a route to it. The shipment repository and bill-of-lading repository write to
 * one shared `log`, so a single assertion covers the order of saves and item assignments. The
 * document and label printers are set in the temp-dir settings only partway through, so earlier
 * prints fail with a missing-printer error. The main dispatcher is unconfined, so each call's
 * effects are visible on the next line.
 */
package com.dortano.core.navigation.shipment

import com.dortano.core.data.BolRepository
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.model.BillOfLadingId
import com.dortano.core.model.BillOfLadingSave
import com.dortano.core.model.BolStatus
import com.dortano.core.model.Party
import com.dortano.core.model.Shipment
import com.dortano.core.model.ShipmentId
import com.dortano.core.navigation.notCalled
import com.dortano.core.navigation.ticketPrinter
import com.dortano.core.navigation.shared.SnackbarText
import com.dortano.core.network.api.ShipmentApi
import com.dortano.core.print.item
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.noon
import com.dortano.core.print.setPrinter
import com.dortano.core.print.settingsIn
import com.dortano.core.print.yard
import com.dortano.stubs.StarPrinterStub
import com.dortano.stubs.ZebraPrinterStub
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalCoroutinesApi::class)
class ShipmentViewModelTest {
    @TempDir
    lateinit var dir: Path
    private val driver = UUID(8, 1)
    private val copper = item(5, "Copper #1", 120, 350)
    private val shipment = Shipment(
        UUID(8, 2), "S-1", noon, LocalDate(2026, 3, 2), null, Party(UUID(8, 3), "Fast Freight", null), null,
        BolStatus.OPEN, null, listOf(copper),
    )
    private val log = mutableListOf<String>()
    private val shipments = object : ShipmentRepository by notCalled() {
        // The flow holds the shipment only when the ids match, and null otherwise.
        override fun observeShipment(shipmentId: UUID) = MutableStateFlow(shipment.takeIf { it.id == shipmentId })
        // Each save is logged as the BillOfLadingSave text followed by the user id.
        override suspend fun saveBillOfLading(save: BillOfLadingSave, userId: UUID) { log += "$save by $userId" }
    }

    @BeforeEach
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterEach
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `the bill of lading is edited, its items unlinked, printed again after a cancel, with retry, and its item labels printed`() = runTest {
        val settings = settingsIn(dir)
        val printerRead = CompletableDeferred<Unit>()
        val printer = ticketPrinter(settings.preferenceRepository, printerRead)
        val bols = object : BolRepository by notCalled() {
            override suspend fun assignShipment(driverId: UUID, itemId: UUID, shipmentId: UUID?) { log += "$itemId to $shipmentId" }
        }
        val viewModel = ShipmentViewModel(shipments, bols, printer, yard.id, driver, shipment.id)
        // The expected save for the unedited shipment; each expected entry changes one field of
        // it.
        val saved = BillOfLadingSave(shipment.id, yard.id, noon, shipment.date, null, UUID(8, 3), null, shipment.status, null)
        viewModel.setNotes("fragile")
        viewModel.cancelShipment()
        viewModel.attachItem(UUID(9, 9))
        // Unlinking assigns each of the shipment's items to a null shipment; copper is its only
        // item.
        viewModel.unlinkItems()
        // The cancel's expected save has null notes, so it is not built on top of the earlier
        // "fragile" edit.
        assertEquals(
            listOf("${saved.copy(notes = "fragile")} by $driver", "${saved.copy(status = BolStatus.CANCELLED)} by $driver",
                "${UUID(9, 9)} to ${shipment.id}", "${copper.id} to null"),
            log,
        )

        StarPrinterStub().use { documents ->
            ZebraPrinterStub().use { labels ->
                viewModel.printBillOfLading()
                val progress = viewModel.uiState.value.messages.single()
                // The progress snackbar's action cancels the print, and the state then returns to
                // no messages and not loading.
                progress.action!!.action(progress)
                assertEquals(false, viewModel.uiState.first { it.messages.isEmpty() }.isLoading)
                viewModel.printBillOfLading()
                // Releasing the read lets the second print reach the printer lookup, which fails
                // because no document printer is set.
                printerRead.complete(Unit)
                val error = viewModel.uiState.first { it.messages.singleOrNull()?.isError == true }.messages.single()
                assertEquals(SnackbarText.Plain("Print error: No document printer set up"), error.text)
                // The document printer is set before the retry, so the retry reaches the
                // StarPrinterStub port.
                settings.setPrinter("bol_printer", PrinterDriver.StarMicronics, documents.port)
                error.action!!.action(error)
                viewModel.dismissMessage(error)
                // After the error is dismissed, the retry finishes and loading ends.
                assertEquals(false, viewModel.uiState.first { it.messages.isEmpty() }.isLoading)
                // The job the printer received decodes as a raster image.
                assertTrue(StarPrinterStub.decodeRaster(documents.jobs.poll(5, TimeUnit.SECONDS)!!) != null)

                settings.setPrinter("label_printer", PrinterDriver.Zebra, labels.port)
                viewModel.printLabel(copper.id.toString())
                // The label contains a ZPL field holding "item:" followed by the item id, so the
                // value scanned for the label carries the item's id.
                assertTrue("^FDitem:${copper.id}^FS" in labels.labels.poll(5, TimeUnit.SECONDS)!!)
                viewModel.printLabel("C-9")
                // "C-9" is not an item of this shipment, so no label is printed and a not-found
                // message is shown.
                val missing = viewModel.uiState.first { it.messages.isNotEmpty() }.messages.single()
                assertEquals(SnackbarText.Plain("Item C-9 not found"), missing.text)
            }
        }
    }

    @Test
    fun `opening a shipment creates its bill of lading and queues the route to it`() = runTest {
        val carrier = UUID(8, 4)
        // The new id is made from the low bits of the shipment and carrier ids, so UUID(8, 2) and
        // UUID(8, 4) give UUID(2, 4).
        val component = ShipmentListComponent(shipments, object : ShipmentApi {
            override suspend fun createBillOfLading(shipmentId: ShipmentId, carrierId: UUID) =
                BillOfLadingId(UUID(shipmentId.value.leastSignificantBits, carrierId.leastSignificantBits))
        }, ShipmentId(shipment.id), carrier)
        assertEquals(shipment, component.shipment.first())
        component.openShipment()
        val route = ShipmentRoute.NavigateToShipment(BillOfLadingId(UUID(2, 4)))
        assertEquals(listOf(route), component.routes.value)
        // The route stays queued until it is dismissed, which removes it.
        component.dismissRoute(route)
        assertEquals(emptyList<ShipmentRoute>(), component.routes.value)
    }
}
