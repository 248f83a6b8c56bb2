/*
 * Tests TicketPrinter, which reads the receipt, bill-of-lading and label printer choices from
 * stored settings and sends each document to the matching printer. Two StarPrinterStub instances
 * and a ZebraPrinterStub stand in for the printers, and each test stores their ports under the
 * settings keys before printing. Successful calls return null and failures return a message. The
 * exception is an item whose owner is unknown, which throws.
 */
package com.dortano.core.print

import com.dortano.core.common.value.Money
import com.dortano.core.data.UserRepository
import com.dortano.core.navigation.notCalled
import com.dortano.core.model.BolStatus
import com.dortano.core.model.Party
import com.dortano.core.model.Payment
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.Shipment
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.User
import com.dortano.core.model.price.PriceListEntry
import com.dortano.core.model.price.PriceTier
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.print.model.PrinterDriver
import com.dortano.stubs.StarPrinterStub
import com.dortano.stubs.ZebraPrinterStub
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class TicketPrinterTest {
    @TempDir
    lateinit var dir: Path
    /**
     * Each stub has its port from construction, so a test can store it in the settings; close()
     * releases all three after every test.
     */
    private val receipts = StarPrinterStub()
    private val documents = StarPrinterStub()
    private val labels = ZebraPrinterStub()
    /**
     * Lazy because JUnit sets the TempDir field only after the instance is built, so dir may be
     * read only inside a test.
     */
    private val settings by lazy { settingsIn(dir) }
    private val users = object : UserRepository by notCalled() {
        // Answers only for the fixture weigher and returns null for anyone else, which makes a
        // ticket with another item owner fail.
        override suspend fun findUser(id: UUID) =
            User("jim", "jim@example.com", "James Weigher", "Jim", null, null, null).takeIf { id == weigher.value }
    }
    private val printer by lazy {
        val service = DesktopPrintService(DiscoveryService(), TcpPrinterTransport())
        TicketPrinter(service, settings.preferenceRepository, yardAccounts, users, Dispatchers.IO)
    }
    /**
     * 120 lb at 350 cents gives an amount of 120 * 350 * 100 = 4_200_000, the same Money as the
     * cash payment below.
     */
    private val item = item(5, "Copper #1", 120, 350)
    private val shipment = Shipment(
        UUID(5, 1), "S-1", noon, LocalDate(2026, 3, 2), null, Party(UUID(6, 1), "Fast Freight", null), null,
        BolStatus.CANCELLED, null, listOf(item),
    )

    @AfterEach
    fun close() = listOf(receipts, documents, labels).forEach { it.close() }

    @Test
    fun `receipts, price lists and the drawer go to the receipt printer`() = runBlocking {
        settings.setPrinter("printer", PrinterDriver.StarMicronics, receipts.port)
        val ticket = ticket(7, TicketStatus.PAID, item)

        // Null means success, and openDrawer appends the drawer byte after the raster job.
        assertNull(printer.print(yard, ticket, listOf(Payment(PaymentMethod.Cash, Money(4_200_000))), openDrawer = true))
        val receipt = receipts.jobs.poll(5, TimeUnit.SECONDS)!!
        assertEquals(0x07, receipt.last().toInt())
        assertTrue(StarPrinterStub.decodeRaster(receipt)!!.height > 500)

        // The drawer alone goes out as the single byte, as in PrintJobsTest.
        assertNull(printer.openCashDrawer())
        assertArrayEquals(byteArrayOf(0x07), receipts.jobs.poll(5, TimeUnit.SECONDS))

        // The signed-in account's receipt, without the drawer.
        settings.flowSettings.putString("account_id", yard.id.toString())
        assertNull(printer.print(UUID.randomUUID(), ticket, emptyList(), customerSignature = false))
        // Without the drawer, the job's last byte is 0x42, the end of the four-byte trailer that
        // PrintJobsTest checks.
        assertEquals(0x42, receipts.jobs.poll(5, TimeUnit.SECONDS)!!.last().toInt())

        assertNull(printer.printPriceList(yard, listOf(PriceListEntry(null, "Copper", listOf(PriceTier(null, "3.1")), WeightUnit.Pound))))
        assertTrue(receipts.jobs.poll(5, TimeUnit.SECONDS)!!.size > 1000)
    }

    @Test
    fun `a shipment's bill of lading goes to the document printer, on a Zebra as long as its fields, its item labels to the label printer`() = runBlocking {
        // The bill-of-lading and label printers are stored under their own keys, apart from the
        // receipt printer's printer key.
        settings.setPrinter("bol_printer", PrinterDriver.StarMicronics, documents.port)
        settings.setPrinter("label_printer", PrinterDriver.Zebra, labels.port)

        assertNull(printer.printBillOfLading(yard.id, shipment))
        assertTrue(StarPrinterStub.decodeRaster(documents.jobs.poll(5, TimeUnit.SECONDS)!!) != null)
        assertNull(printer.printLabel(yard.id, item.id.toString(), shipment))
        val label = labels.labels.poll(5, TimeUnit.SECONDS)!!
        // The label's code carries the item id after the item: prefix, and its length is 406 dots.
        assertTrue("^FDitem:${item.id}^FS" in label && "^LL406" in label, label)

        // On a Zebra the bill of lading's label is as long as the fields placed on it.
        settings.setPrinter("bol_printer", PrinterDriver.Zebra, labels.port)
        assertNull(printer.printBillOfLading(yard.id, shipment))
        val bol = labels.labels.poll(5, TimeUnit.SECONDS)!!
        val length = Regex("""\^LL(\d+)""").find(bol)!!.groupValues[1].toInt()
        // Every field origin's y coordinate must lie within the stated label length, so no field
        // falls past the end of the label.
        assertTrue(Regex("""\^FO\d+,(\d+)""").findAll(bol).all { it.groupValues[1].toInt() < length }, bol)
    }

    @Test
    fun `missing printers, accounts, items and weighmasters are errors`() = runBlocking {
        assertEquals("No receipt printer set up", printer.openCashDrawer())
        // A value that is not a printer's JSON counts as no printer at all.
        settings.flowSettings.putString("label_printer", "not a printer")
        assertEquals("No label printer set up", printer.printLabel(yard.id, item.id.toString(), shipment))
        // With the same unusable printer setting, the unknown item is reported instead, so the
        // item is looked up before the printer.
        assertEquals("Item nothing not found", printer.printLabel(yard.id, "nothing", shipment))
        assertEquals("Account ${UUID(9, 9)} not found", printer.printBillOfLading(UUID(9, 9), shipment))

        val stranger = item.copy(ownerId = com.dortano.core.model.UserId(UUID(9, 9)))
        // The item's owner is not a known user, so TicketPrinter throws IllegalStateException
        // rather than returning a message.
        assertThrows<IllegalStateException> { runBlocking { printer.print(yard, ticket(8, TicketStatus.PAID, stranger), emptyList(), false) } }
        // Makes the runBlocking block return Unit: JUnit Jupiter runs only test methods returning
        // void, and assertThrows would otherwise make the method return the exception.
        Unit
    }
}
