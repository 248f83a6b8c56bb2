/*
 * Both public calls load the report through report(), which always asks the report service for the
 * by-ticket style for the account, client and date range. Both then render the report for a
 * Document printer. Printing first decodes the document printer from preferences and returns an
 * error text before any report is generated if none is set. It then sends a system job on an A4
 * page with 10 mm margins. Exporting has no printer step: it logs a warning and returns when no
 * report comes back, and otherwise hands the title and elements to the exporter.
 */
package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.model.Account
import com.dortano.core.model.BusinessClient
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.print.model.Margins
import com.dortano.core.print.model.PrintJob
import kotlin.uuid.toKotlinUuid
import kotlinx.datetime.LocalDate
import kotlinx.io.files.Path

/**
 * The business-client report ([CommercialReport] by ticket): printed as a system job on the
 * document printer, or exported as a file. Printing returns an error text, or null when printed.
 */
class ReportPrinter(
    private val reportService: CommercialReportService,
    private val printService: DesktopPrintService,
    private val exporter: DocumentExporter,
    private val preferences: PreferenceRepository,
) {
    private val logger = Logger.withTag("ReportPrinter")

    suspend fun printBusinessClientReport(account: Account, businessClient: BusinessClient, start: LocalDate, end: LocalDate): String? {
        // This check comes before the report query, so a missing printer skips generating the
        // report.
        val printer = decodePrinter(preferences.getDocumentPrinter()) ?: return "No document printer set up"
        val report = report(account, businessClient, start, end) ?: return "No report for ${businessClient.name}"
        val job = PrintJob.SystemJob(printer, report.render(PrinterType.Document), Margins(), report.title)
        // A Failure becomes its message; Success and Skipped both give null.
        return printService.print(job, PrintSettings()).errorOrNull()
    }

    suspend fun exportBusinessClientReport(account: Account, path: Path, businessClient: BusinessClient, start: LocalDate, end: LocalDate) {
        val report = report(account, businessClient, start, end)
            ?: return logger.w { "No report for ${businessClient.name}" }
        exporter.export(report.title, report.render(PrinterType.Document), path)
    }

    private suspend fun report(account: Account, businessClient: BusinessClient, start: LocalDate, end: LocalDate) =
        reportService.generateReport(
            account.id.toKotlinUuid(),
            businessClient.id.value.toKotlinUuid(),
            start,
            end,
            CommercialReportStyle.ByTicket,
        )
}
