// The core layer used the way an app uses it, against the stand-ins of stubs/ on 127.0.0.1:
// sign in, read the scale named in the settings, price the weight with a formula, and write the
// ticket receipt as a PDF (and send it to a Star printer).
package com.dortano.example

import com.dortano.core.auth.createAuthRepository
import com.dortano.core.common.AppContext
import com.dortano.core.common.formula.FormulaValue
import com.dortano.core.common.formula.PriceFormula
import com.dortano.core.common.value.Money
import com.dortano.core.common.value.MoneyFormatter
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.common.value.Weight
import com.dortano.core.common.value.parse
import com.dortano.core.data.scale.ScaleDataSource
import com.dortano.core.model.Address
import com.dortano.core.model.Header
import com.dortano.core.model.Item
import com.dortano.core.model.ItemType
import com.dortano.core.model.Payment
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.PricingUnit
import com.dortano.core.model.ScaleProtocol
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.network.scale.ScaleStatus
import com.dortano.core.preference.datastore.PreferenceComponent
import com.dortano.core.preference.datastore.create
import com.dortano.core.print.DesktopPrintService
import com.dortano.core.print.DiscoveryService
import com.dortano.core.print.PdfExporter
import com.dortano.core.print.PrintSettings
import com.dortano.core.print.PrinterType
import com.dortano.core.print.TcpPrinterTransport
import com.dortano.core.print.TicketReceiptDocument
import com.dortano.core.print.model.PrintJob
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import com.dortano.stubs.ScaleStandIn
import com.dortano.stubs.SignInServer
import com.dortano.stubs.StarPrinterStub
import java.nio.file.Files
import java.util.UUID
import kotlin.system.exitProcess
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import okio.Path.Companion.toOkioPath

/**
 * The first argument, if given, is where the receipt PDF is written; otherwise it is
 * ticket-receipt.pdf in the working directory.
 */
fun main(args: Array<String>) {
    // An exception thrown by run leaves main before exitProcess is reached.
    runBlocking { run(args.firstOrNull() ?: "ticket-receipt.pdf") }
    // The HTTP client and the stand-ins leave threads behind; the example is done.
    exitProcess(0)
}

private suspend fun run(pdf: String) {
    val dataDir = Files.createTempDirectory("dortano-example")
    val user = SignInServer.User("yard@example.com", "secret-1", UUID.randomUUID().toString(), UUID.randomUUID().toString(), "active")
    // The server knows only this one user, and its url is what AppContext gets as the Supabase
    // project.
    val signIn = SignInServer(listOf(user))
    // The reading is set before the data source connects, and SMA must match the protocol saved in
    // the settings.
    val scale = ScaleStandIn(ScaleProtocol.SMA).apply { weight = "1250.5"; unit = "lb" }
    val star = StarPrinterStub()

    val app = AppContext(signIn.url, "example-key", isDebug = false, dataDir.toOkioPath(), Dispatchers.IO)
    val auth = createAuthRepository(app)
    // A failed sign in is only printed; the item below then throws on currentCredentials()!! if
    // that is null.
    println("sign in: ${auth.signIn(user.email, user.password)}")
    println("credentials: ${auth.currentCredentials()}")

    val settings = PreferenceComponent.create(app, dataDir.resolve("settings.preferences_pb").toOkioPath())
    // Host, port and protocol are written before getScaleConfig is called, so its config can point
    // at this scale.
    settings.flowSettings.putString("scale_hostname", "127.0.0.1")
    settings.flowSettings.putInt("scale_port", scale.port)
    settings.flowSettings.putString("scale_protocol", "SMA")
    val scaleConfig = settings.preferenceRepository.getScaleConfig()
    println("scale setting: $scaleConfig")

    // toList waits until the scale flow completes, printing each status, and last throws if
    // nothing was emitted.
    val reading = ScaleDataSource(Dispatchers.IO).observe(scaleConfig).onEach { println("scale: $it") }.toList().last()
    // Only a final Success carries a weight; any other last status ends the process with status 1.
    val weight = (reading as? ScaleStatus.Success)?.weight ?: exitProcess(1)

    val formula = "ROUND(NET * UNIT_PRICE, 2)"
    val variables = mapOf("NET" to PriceVariableValue.parse(weight)!!, "unit_price" to PriceVariableValue.parse("0.85")!!)
    val price = PriceFormula.evaluate(formula, variables)
    // Blank and Error exit with status 1; the price's long has Money's 4 decimal places, so
    // 1062.93 is 10629300 in both.
    val amount = Money((price as? FormulaValue.Value ?: exitProcess(1)).price.value)
    // The 4-place amount is rounded half-even to cents, so 10629300 prints as 1062.93 USD.
    println("$formula with $variables: ${MoneyFormatter.format(amount, "USD")}")

    val address = Address("1 Yard Road", null, "Springfield", "IL", "62701", "US")
    // Weight and unit price come from the texts the formula used, the unit is pounds like the
    // scale's lb, and the total is the formula amount.
    val item = Item(
        UUID.randomUUID(), "1", Clock.System.now(), ItemType.COMMODITY, auth.currentCredentials()!!.userId, "Copper #2",
        PricingUnit("lb", WeightUnit.Pound), null, null, Weight(parse(weight)!!), null, null, null,
        com.dortano.core.common.value.Price(parse("0.85")!!), amount,
    )
    val ticket = Ticket(UUID.randomUUID(), 1001, Clock.System.now(), TicketStatus.PAID, null, null, null, listOf(item), emptyList(), "USD")
    // One receipt is rendered twice, as a document for the PDF and for a thermal receipt printer.
    val receipt = TicketReceiptDocument(
        ticket, listOf(Payment(PaymentMethod.Cash, amount)), Header("Example Yard", address, "555-0100"),
        compact = false, weighmasters = emptyMap(), showTicketId = true, logo = null,
    )
    PdfExporter().export(receipt.title, receipt.render(PrinterType.Document), Path(pdf))
    // Files.size reads the written file back and throws if nothing is at that path.
    println("receipt PDF: $pdf (${Files.size(java.nio.file.Path.of(pdf))} bytes)")

    val printService = DesktopPrintService(DiscoveryService(), TcpPrinterTransport.TransportFactory.newInstance())
    val printer = PrinterInfo("Star", "127.0.0.1:${star.port}", PrinterDriver.StarMicronics)
    val printed = printService.print(PrintJob.StarJob(printer, receipt.render(PrinterType.ThermalReceipt), openDrawer = true), PrintSettings())
    println("receipt on the Star printer: $printed (${star.jobs.take().size} bytes received)")

    println("sign out: ${auth.signOut()}")
    listOf(signIn, scale, star).forEach { it.close() }
}
