package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.dortano.common.print.AddressPrinter
import com.dortano.core.auth.AuthTokenProvider
import com.dortano.core.data.PictureRepository
import com.dortano.core.data.UserRepository
import com.dortano.core.data.util.AmountRounder
import com.dortano.core.data.util.CurrencyFormatter
import com.dortano.core.data.util.DateFormatter
import com.dortano.core.model.Account
import com.dortano.core.model.Payment
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketId
import com.dortano.core.model.TicketPricing
import com.dortano.core.model.UserId
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.io.files.Path

class TicketPrinter(
    private val printer: PrinterService,
    private val drawer: AuthTokenProvider,
    private val userRepository: UserRepository,
    private val pictureRepository: PictureRepository,
    private val dispatcher: CoroutineDispatcher,
) {

    private val logger = Logger.withTag("TicketPrinter")

    suspend fun openDrawer() = withContext(dispatcher) {
        // A failure is returned as a value rather than thrown.
        when (val result = printer.print("Scrap Golem - Open drawer", drawer.fetchToken())) {
            is PrintResult.Success -> result.data.print()
            is PrintResult.Failure -> result.error
        }
    }

    suspend fun printTicket(account: Account, ticket: Ticket, payments: List<Payment>, confirm: Boolean) = withContext(dispatcher) {
        // Weighmasters are resolved before the print job is opened, so an unknown user throws
        // before any job exists.
        val weighmasters = mutableMapOf<UserId, Weighmaster>()
        // The set collapses repeated ids, so each user is looked up only once.
        val userIds = ticket.items.map { UserId(it.userId) }.toSet()
        for (userId in userIds) {
            val user = userRepository.findUser(userId.value) ?: error("User $userId not found")
            weighmasters[userId] = Weighmaster(
                fullName = user.fullName,
                displayName = user.displayName,
                signature = user.picture?.let { pictureRepository.exportSignature(account.id, it) }
            )
        }
        // The job title uses "--" when the ticket has no number yet.
        val printJob = when (val result = printer.print("Scrap Golem - Ticket #${ticket.number ?: "--"}", drawer.fetchToken())) {
            is PrintResult.Success -> result.data
            is PrintResult.Failure -> return@withContext result.error
        }
        renderTicket(account, ticket, payments, weighmasters, printJob)
        printJob.print(confirm)
    }

    private suspend fun renderTicket(account: Account, ticket: Ticket, payments: List<Payment>, weighmasters: Map<UserId, Weighmaster>, printJob: PrintJob) {
        printJob.setAlignment(PrintAlignment.Center)
        printJob.setFontSize(PrintFontSize.Large)
        printJob.setBold(true)
        printJob.addText(account.name)
        printJob.setFontSize(PrintFontSize.Normal)
        printJob.setBold(false)
        printJob.addBlankLine()
        AddressPrinter.print(account.address, printJob)
        account.phoneNumber?.also(printJob::addText)
        printJob.setAlignment(PrintAlignment.Left)
        printJob.addBlankLine()
        printJob.setBold(true)
        printJob.addText("Ticket #${ticket.number}")
        printJob.setBold(false)
        printJob.addText(DateFormatter.format(ticket.date))
        if (payments.isNotEmpty()) {
            printJob.addText(payments.joinToString(", ") { payment -> formatPayment(account, payment) }.let { "PAID: $it" })
        }
        ticket.contact?.let { contact ->
            printJob.addBlankLine()
            contact.name?.also(printJob::addText)
            contact.company?.also(printJob::addText)
            AddressPrinter.print(contact.address, printJob)
        }
        ticket.vehicle?.plate?.also { printJob.addText("Plate: $it") }
        // A single weighmaster is named once in the header. With several, each item names its own
        // weighmaster below its row instead.
        if (weighmasters.size == 1) {
            val weighmaster = weighmasters.values.first()
            printJob.addBlankLine()
            printWeighmaster(printJob, weighmaster)
        }
        printJob.addBlankLine()
        printJob.setBold(true)
        // Five columns separated by four spaces: three equal weight columns, price and amount share the rest.
        val lineWidth = printJob.getLineWidth() - 4
        // Worked example with a width of 47: lineWidth 43, pad 8, padLast (43 - 24) / 2 = 9, and
        // padAmount 10. Amount takes the odd remainder, so the row fills exactly 47 characters.
        val pad = lineWidth / 5
        val padLast = (lineWidth - 3 * pad) / 2
        val padAmount = lineWidth - 3 * pad - padLast
        printJob.addText(
            listOf(
                "Gross".padStart(pad), "Tare".padStart(pad), "Net".padStart(pad),
                "Price".padStart(padLast), "Amount".padStart(padAmount),
            ).joinToString(" ")
        )
        printJob.setBold(false)
        printJob.addDivider()
        var first = true
        for (line in ticket.items) {
            if (first) {
                first = false
            } else {
                // Items are separated by a blank line, with none before the first.
                printJob.addBlankLine()
            }
            printJob.addText(line.product ?: "Unspecified")
            val unit = line.unit.abbreviation
            printJob.addText(listOf(
                CurrencyFormatter.format(line.gross).padStart(pad),
                CurrencyFormatter.format(line.tare).padStart(pad),
                CurrencyFormatter.format(line.net).padStart(pad),
                "${CurrencyFormatter.format(line.price, 2)}/$unit".padStart(padLast),
                CurrencyFormatter.format(line.amount, 2).padStart(padAmount),
            ).joinToString(" "))
            line.contamination?.also {
                printJob.addText("Contamination: $it%")
            }
            line.deduction?.also { deduction ->
                printJob.addText("Deduction: ${CurrencyFormatter.format(deduction)} $unit")
            }
            line.charge?.also { charge ->
                printJob.addText("Charge: ${CurrencyFormatter.format(charge, 2)}")
            }
            val weighmaster = weighmasters[UserId(line.userId)]
            // The id was collected from the same items, so the lookup finds an entry. It prints
            // only when there are several weighmasters.
            if (weighmaster != null && weighmasters.size > 1) {
                printWeighmaster(printJob, weighmaster)
            }
        }
        printJob.addDivider()
        printJob.addBlankLine()
        printJob.setFontSize(PrintFontSize.Large)
        val total = TicketPricing.total(ticket)
        // "Total: " is 7 characters, so the amount ends at half the line width. Longer amounts are
        // not truncated by padStart.
        printJob.addText("Total: ${CurrencyFormatter.format(total, 2).padStart(printJob.getLineWidth() / 2 - 7)}")
        account.roundingInterval
            ?.also { roundingInterval ->
                if (roundingInterval != BigDecimal.ZERO) {
                    // "Rounded: " is 9 characters, so this amount ends in the same column as the
                    // total.
                    printJob.addText("Rounded: ${
                        CurrencyFormatter.format(
                            AmountRounder.round(total, roundingInterval),
                            2
                        ).padStart(printJob.getLineWidth() / 2 - 9)
                    }")
                }
            }
        printJob.setFontSize(PrintFontSize.Normal)
        val signature = loadSignature(account.id, ticket.id)
        if (signature != null) {
            // A second failure is only logged, so the rest of the ticket still prints. If the
            // reload finds no signature, nothing is logged.
            if (!printSignature(printJob, signature)) {
                // Load the signature once more before reporting the failure
                val retry = loadSignature(account.id, ticket.id)
                if (retry != null && !printSignature(printJob, retry)) {
                    logger.e { "Failed to print customer signature for ticket ${TicketId(ticket.id)}" }
                }
            }
        }
        // Every weighmaster gets a signature block at the end, even when the header already named
        // them.
        for (weighmaster in weighmasters.values) {
            printJob.addBlankLine()
            weighmaster.signature?.let { signatureFile ->
                printJob.addImage(signatureFile)
                printJob.addDivider()
            }
            printWeighmaster(printJob, weighmaster)
        }
    }

    private suspend fun loadSignature(accountId: UUID, ticketId: UUID): Path? {
        val picture = pictureRepository.findSignature(ticketId)
        // A ticket without a stored signature yields null, and no signature block is printed.
        return if (picture == null) null else pictureRepository.exportSignature(accountId, picture)
    }

    private fun printWeighmaster(printJob: PrintJob, weighmaster: Weighmaster) {
        printJob.addText("Weighmaster: ${weighmaster.displayName ?: weighmaster.fullName}")
    }

    private fun printSignature(printJob: PrintJob, signature: Path): Boolean {
        return printJob.addImage(signature)
            .also { printed ->
                if (printed) {
                    printJob.addDivider()
                    printJob.addText("Customer signature")
                }
            }
    }

    private fun formatPayment(account: Account, payment: Payment): CharSequence =
        "${payment.method.toString().uppercase()} ${CurrencyFormatter.format(payment.amount, account.currency)}"

}
