/*
 * Builds printable documents from tickets, payments, price lists and shipments, and passes each
 * one to the desktop print service together with the printer setting read from preferences. Every
 * public function runs inside withContext(dispatcher), so the repository lookups and the printing
 * happen on that dispatcher rather than on the caller's thread. Account lookups go through the
 * account repository. Receipt printing also resolves weighmaster names through the user
 * repository. The UUID-based receipt overload reads the account id from preferences and then
 * delegates to the Account overload.
 */
package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.data.AccountRepository
import com.dortano.core.data.UserRepository
import com.dortano.core.model.Account
import com.dortano.core.model.AccountId
import com.dortano.core.model.BillOfLading
import com.dortano.core.model.Cargo
import com.dortano.core.model.Carrier
import com.dortano.core.model.DocumentType
import com.dortano.core.model.Header
import com.dortano.core.model.Payment
import com.dortano.core.model.Shipment
import com.dortano.core.model.Ticket
import com.dortano.core.model.UserId
import com.dortano.core.model.price.PriceListEntry
import com.dortano.core.preference.PreferenceRepository
import com.dortano.core.print.model.PrintJob
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The screens' printing: receipts, price lists and the cash drawer on the receipt printer, bills of
 * lading on the document printer, item labels on the label printer (the three printer settings).
 * Every member returns an error text, or null when the job went through.
 */
class TicketPrinter(
    private val printService: DesktopPrintService,
    private val preferences: PreferenceRepository,
    private val accountRepository: AccountRepository,
    private val userRepository: UserRepository,
    private val dispatcher: CoroutineDispatcher,
) {

    private val logger = Logger.withTag("TicketPrinter")

    suspend fun openCashDrawer() = withContext(dispatcher) {
        // When decodePrinter yields null for the stored setting, the message is returned and no
        // job is sent.
        val printer = decodePrinter(preferences.getReceiptPrinter()) ?: return@withContext "No receipt printer set up"
        // The job has no content lines; only the drawer flag and default settings are sent, and
        // errorOrNull reduces the outcome to an error text or null.
        printService.print(PrintJob.StarJob(printer, emptyList(), openDrawer = true), PrintSettings()).errorOrNull()
    }

    suspend fun print(account: Account, ticket: Ticket, payments: List<Payment>, openDrawer: Boolean) = withContext(dispatcher) {
        val weighmasters = mutableMapOf<UserId, Weighmaster>()
        // Distinct owners only, so items owned by A, A and B cause two user lookups, not three.
        val userIds = ticket.items.map { it.ownerId }.toSet()
        for (userId in userIds) {
            // Unlike the other failures here, a missing user throws an IllegalStateException
            // instead of returning a message, so it reaches the caller as an exception.
            val user = userRepository.findUser(userId.value) ?: error("User $userId not found")
            weighmasters[userId] = Weighmaster(
                name = user.fullName,
                nickname = user.displayName,
            )
        }
        val header = Header(account.name, account.address, account.phoneNumber)
        // The full, non-compact layout is used, with the ticket id shown and no logo.
        val document = TicketReceiptDocument(ticket, payments, header, compact = false, weighmasters, showTicketId = true, logo = null)
        printService.printDocument(preferences.getReceiptPrinter(), "receipt", document, openDrawer)
    }

    /** The receipt for the signed-in account; the receipt has no signature block. */
    suspend fun print(storeId: UUID, ticket: Ticket, payments: List<Payment>, customerSignature: Boolean) = withContext(dispatcher) {
        // Both an unset account id and an account the repository cannot find give the same
        // message.
        val account = preferences.getAccountId()?.let { accountRepository.getAccount(it).account }
            ?: return@withContext "Account not found"
        // This path never opens the cash drawer.
        print(account, ticket, payments, openDrawer = false)
    }

    /** The price list; the app has no price variables or category names to give it. */
    suspend fun printPriceList(account: Account, prices: List<PriceListEntry>) = withContext(dispatcher) {
        // Laid out as a receipt-type document because it goes to the receipt printer.
        val document = PriceListDocument(account, prices, emptyMap(), emptyMap(), DocumentType.RECEIPT)
        printService.printDocument(preferences.getReceiptPrinter(), "receipt", document)
    }

    /** The shipment's bill of lading. */
    suspend fun printBillOfLading(accountId: UUID, shipment: Shipment) = withContext(dispatcher) {
        val account = accountRepository.getAccount(AccountId(accountId)).account
            ?: return@withContext "Account $accountId not found"
        // The shipment id becomes the bill number, while consignee and seal number are left empty.
        // A carrier without a name prints an empty name, and each shipment item becomes one cargo
        // line in order.
        val bill = BillOfLading(
            number = shipment.id.toString(),
            consignee = null,
            carrier = shipment.carrier?.let { Carrier(it.name.orEmpty(), it.address) },
            shippingDate = shipment.date,
            sealNumber = null,
            cargo = shipment.items.map { Cargo(it.description, it.gross, it.tare, it.netWeight) },
        )
        // The resolved account is printed as the shipper.
        printService.printDocument(preferences.getDocumentPrinter(), "document", BillOfLadingDocument(bill, shipper = account))
    }

    /** The label of the shipment's item with the id [itemId]. */
    suspend fun printLabel(accountId: UUID, itemId: String, shipment: Shipment) = withContext(dispatcher) {
        val account = accountRepository.getAccount(AccountId(accountId)).account
            ?: return@withContext "Account $accountId not found"
        // The item id's string form is compared with itemId and the first match wins; a miss is
        // logged as a warning and returned as the message.
        val labelItem = shipment.items.firstOrNull { it.id.toString() == itemId }
            ?: return@withContext "Item $itemId not found".also { logger.w { it } }
        printService.printDocument(preferences.getLabelPrinter(), "label", ItemLabelDocument(labelItem, account))
    }
}
