package com.dortano.core.print

import com.dortano.core.print.model.LabelSize
import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PrintJob
import com.dortano.core.print.model.PrintResult
import com.dortano.core.print.model.PrinterDriver
import com.dortano.core.print.model.PrinterInfo
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/*
 * What the print facades (TicketPrinter, ReportPrinter) share: the printer a setting names, the job
 * for a document on it, and the result as the screens take it.
 */

/** The printer a printer setting holds as [PrinterInfo] JSON; null when unset or unreadable. */
internal fun decodePrinter(value: String?): PrinterInfo? =
    try {
        value?.let { Json.decodeFromString(PrinterInfo.serializer(), it) }
    } catch (_: SerializationException) {
        null
    }

/** [document] rendered for [printer] in the job its driver takes; labels are at least 4 × 2 in. */
internal fun printJob(printer: PrinterInfo, document: PrintDocument, openDrawer: Boolean = false): PrintJob {
    val elements = document.render(toPrinterType(printer.driver))
    return when (printer.driver) {
        PrinterDriver.StarMicronics -> PrintJob.StarJob(printer, elements, openDrawer)
        PrinterDriver.Zebra -> PrintJob.ZebraJob(printer, elements, LabelSize(101.6f, 50.8f, 0f, 0f, 0f), printer.dpi)
        PrinterDriver.System -> PrintJob.SystemJob(printer, elements, Margins(), document.title)
    }
}

/** The facades' result: a failure's message, or null when the job went through. */
internal fun PrintResult.errorOrNull(): String? = (this as? PrintResult.Failure)?.message

/** Prints [document] on the printer [setting] names ([role] names it in the error). */
internal suspend fun DesktopPrintService.printDocument(
    setting: String?,
    role: String,
    document: PrintDocument,
    openDrawer: Boolean = false,
): String? {
    val printer = decodePrinter(setting) ?: return "No $role printer set up"
    return print(printJob(printer, document, openDrawer), PrintSettings()).errorOrNull()
}
