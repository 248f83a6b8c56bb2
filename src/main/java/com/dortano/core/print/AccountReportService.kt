/*
 * Builds a commercial account report for one company over an inclusive date range, then either
 * prints it or writes it to a file. generateReport first opens a print session with the current
 * auth token, and only gathers data if that succeeds. saveReport instead creates a job named after
 * the target file. Both filter the company's tickets and shipments by date and hand them to
 * writeReportBody, which lays out the report before the job is printed or saved. All of this runs
 * on the injected IO dispatcher.
 */
package com.dortano.core.print

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.common.print.AddressPrinter
import com.dortano.core.auth.AuthTokenProvider
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.data.util.AmountRounder
import com.dortano.core.data.util.CurrencyFormatter
import com.dortano.core.data.util.DateFormatter
import com.dortano.core.model.Account
import com.dortano.core.model.Company
import com.dortano.core.model.Shipment
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketPricing
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.io.files.Path

class AccountReportService(
    private val documentService: PrinterService,
    private val authProvider: AuthTokenProvider,
    private val ticketRepository: TicketRepository,
    private val shipmentRepository: ShipmentRepository,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun generateReport(
        account: Account,
        company: Company,
        fromDate: LocalDate,
        toDate: LocalDate,
    ) = withContext(ioDispatcher) {
        // The subject combines the company name with both formatted dates and is passed to connect
        // together with a freshly fetched token.
        val subject = "Yard Office - ${company.name} ${DateFormatter.format(fromDate)} ${DateFormatter.format(toDate)}"
        when (val result = documentService.connect(subject, authProvider.token())) {
            is PrintResult.Success -> {
                val printJob = result.printJob
                // Ticket dates are taken in the system's default time zone
                val tickets = ticketRepository.ticketsForCompany(company.id).filter { ticket ->
                    val issuedDate = ticket.issuedAt.toLocalDateTime(TimeZone.currentSystemDefault()).date
                    // Both ends of the range are inclusive, so a ticket issued on toDate still
                    // counts.
                    issuedDate >= fromDate && issuedDate <= toDate
                }
                // A shipment with no pickupDate falls to the false branch and is left out of the
                // report.
                val shipments = shipmentRepository.shipmentsForCompany(company.id).filter { shipment ->
                    shipment.pickupDate?.let { it >= fromDate && it <= toDate } ?: false
                }
                writeReportBody(
                    printJob = printJob,
                    account = account,
                    company = company,
                    fromDate = fromDate,
                    toDate = toDate,
                    tickets = tickets,
                    shipments = shipments,
                )
                printJob.print(false)
            }

            is PrintResult.Failure -> result.error
        }
    }

    suspend fun saveReport(
        account: Account,
        path: Path,
        company: Company,
        fromDate: LocalDate,
        toDate: LocalDate,
    ) = withContext(ioDispatcher) {
        // Unlike generateReport, this path neither connects nor asks for a token. The job is named
        // only by the file name, not the full path.
        val printJob = documentService.createJob(path.name)
        val tickets = ticketRepository.ticketsForCompany(company.id).filter { ticket ->
            val issuedDate = ticket.issuedAt.toLocalDateTime(TimeZone.currentSystemDefault()).date
            issuedDate >= fromDate && issuedDate <= toDate
        }
        val shipments = shipmentRepository.shipmentsForCompany(company.id).filter { shipment ->
            shipment.pickupDate?.let { it >= fromDate && it <= toDate } ?: false
        }
        writeReportBody(
            printJob = printJob,
            account = account,
            company = company,
            fromDate = fromDate,
            toDate = toDate,
            tickets = tickets,
            shipments = shipments,
        )
        // Writing happens only after writeReportBody has filled the job.
        printJob.writeToFile(path)
    }

    private fun writeReportBody(
        printJob: PrintJob,
        account: Account,
        company: Company,
        fromDate: LocalDate,
        toDate: LocalDate,
        tickets: List<Ticket>,
        shipments: List<Shipment>,
    ) {
        // Style settings stay in effect for the lines added after them, so each change is undone
        // once its text is written. This keeps the company and address lines at normal size and
        // weight.
        printJob.setAlignment(PrintAlignment.Center)
        printJob.setFontSize(PrintFontSize.Large)
        printJob.setBold(true)
        printJob.addText("Commercial Account Report")
        printJob.setAlignment(PrintAlignment.Left)
        printJob.addBlankLine()
        printJob.setFontSize(PrintFontSize.Normal)
        printJob.setBold(false)
        printJob.addText(company.name)
        AddressPrinter.printAddress(company.address, printJob)
        printJob.addBlankLine()
        printJob.addText("From: ${DateFormatter.format(fromDate)}")
        printJob.addText("To: ${DateFormatter.format(toDate)}")
        printJob.addBlankLine()
        printJob.setBold(true)
        printJob.addText("Tickets")
        printJob.setBold(false)
        printJob.addText("Count: ${tickets.size}")
        // Each ticket's amount is rounded to the account's interval before summing, so the total
        // is a sum of rounded amounts rather than a rounded sum. With no tickets it stays
        // BigDecimal.ZERO.
        val totalAmount = tickets
            .map { AmountRounder.round(TicketPricing.amount(it), account.roundingInterval) }
            .fold(BigDecimal.ZERO) { acc, amount -> acc + amount }
        printJob.addText("Total amount: ${CurrencyFormatter.format(totalAmount, account.currency)}")
        printJob.addBlankLine()
        // The ticket section always appears, even with a count of 0, but the shipment section is
        // skipped entirely when there are no shipments in range.
        if (shipments.isNotEmpty()) {
            printJob.setBold(true)
            printJob.addText("Shipments")
            printJob.setBold(false)
            printJob.addText("Count: ${shipments.size}")
        }
    }
}
