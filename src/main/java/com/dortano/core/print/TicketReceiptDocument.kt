/*
 * Turns one ticket into a flat list of print elements, in order: optional logo, header, optional
 * barcode, ticket facts, customer, driver and plate, commodity lines grouped by the user who
 * weighed them, rounding adjustments, the total and a seller statement. render is the only entry
 * point; it runs printReceipt inside ElementListBuilder.build, which supplies the ElementBuilder
 * receiver that all the private extension helpers write to. Everything comes from constructor
 * values. The printer type only decides the trailing space.
 */
package com.dortano.core.print

import co.touchlab.kermit.Logger
import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.MoneyFormatter
import com.dortano.core.model.DocumentType
import com.dortano.core.model.Header
import com.dortano.core.model.Item
import com.dortano.core.model.ItemType
import com.dortano.core.model.Payment
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketUtil
import com.dortano.core.model.UserId
import com.dortano.core.model.Vehicle
import com.dortano.core.print.address.addAddress
import com.dortano.core.print.model.ElementBuilder
import com.dortano.core.print.model.ElementListBuilder
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.DividerStyle
import com.dortano.core.print.model.PrintElement.TextStyle
import com.dortano.core.print.model.PrintTable

/**
 * Builds the printed receipt for one ticket: payments holds the payments made on the ticket,
 * while the weighed lines come from ticket.items.
 */
class TicketReceiptDocument(
    private val ticket: Ticket,
    private val payments: List<Payment>,
    private val header: Header,
    private val compact: Boolean,
    private val weighmasters: Map<UserId, Weighmaster>,
    private val showTicketId: Boolean,
    private val logo: ByteArray?,
) : PrintDocument {
    /**
     * When TicketUtil gives no display number, "--" is used, so both the title and the body
     * heading read "Ticket #--".
     */
    private val ticketNumber = TicketUtil.displayNumber(ticket) ?: "--"
    override val title = "Tally Yard - Ticket #$ticketNumber"
    override val documentType = DocumentType.RECEIPT
    override val isCompact get() = compact
    private val logger = Logger.withTag("TicketPrinterDocument")

    override fun render(type: PrinterType): List<PrintElement> =
        ElementListBuilder.build { printReceipt(type) }

    private fun ElementBuilder.printWeighmaster(weighmaster: Weighmaster) {
        // The nickname wins, and the full name is printed only when the nickname is null.
        add("Weighmaster: " + (weighmaster.nickname ?: weighmaster.name))
    }

    /**
     * The method's toString is upper-cased and followed by the amount formatted in the ticket's
     * currency, giving one entry of the "PAID:" line.
     */
    private fun formatPayment(payment: Payment): CharSequence =
        "${payment.method.toString().uppercase()} ${MoneyFormatter.format(payment.amount, ticket.currency)}"

    /**
     * Logs the item and returns "??" so the weight and price rows still print with a visible
     * placeholder unit.
     */
    private fun missingPricingUnit(item: Item): String {
        logger.e { "item with no pricingUnit: $item" }
        return "??"
    }

    /**
     * Gross, tare and net go into one three-cell row, each followed by the unit; net is read from
     * the item and not computed from gross minus tare.
     */
    private fun PrintTable.printItemDetails(item: Item, unit: Any) {
        addRow(
            " G: ${MoneyFormatter.format(item.gross)} $unit",
            " T: ${MoneyFormatter.format(item.tare)} $unit",
            " N: ${MoneyFormatter.format(item.netWeight)} $unit"
        )
    }

    private fun ElementBuilder.printReceipt(type: PrinterType) {
        if (logo != null) {
            addImage(logo, marginHorizontal = 0.5f, maxHeight = 280)
            addSpace()
        }
        add(header.title, style = TextStyle.Title, alignment = Alignment.Center)
        addSpace()
        addAddress(header.address, Alignment.Center)
        header.subtitle?.let { subtitle ->
            add(subtitle, alignment = Alignment.Center)
        }
        // The barcode holds the ticket id behind a "ticket:" prefix.
        if (showTicketId) {
            addSpace()
            addBarcode("ticket:${ticket.id}", maxHeight = 100)
        }
        addSpace()
        add("Ticket #$ticketNumber", style = TextStyle.Bold)
        add("Date: ${DateFormatter.format(ticket.date)}")
        // All payments share one line, separated by ", "; with no payments the line is left out.
        if (payments.isNotEmpty())
            add("PAID: " + payments.joinToString(", ") { formatPayment(it) })
        ticket.customer?.let { customer ->
            addSpace()
            add("Customer", style = TextStyle.Bold)
            customer.name?.let { add(it) }
            customer.id?.let { add("ID: $it") }
            addAddress(customer.address)
        }
        ticket.driver?.let { driver ->
            addSpace()
            add("Driver", style = TextStyle.Bold)
            driver.name?.let { add(it) }
            driver.id?.let { add("ID: $it") }
            addAddress(driver.address)
        }
        // The vehicle section has no heading or space before it, and only the plate is printed.
        ticket.vehicle?.let { vehicle: Vehicle ->
            vehicle.plate?.let { plate ->
                add("Plate: $plate")
            }
        }
        addDivider()
        // Commodity lines are grouped by the user who weighed them
        ticket.items.filter { it.type == ItemType.COMMODITY }
            .groupBy { it.ownerId }
            .forEach { (ownerId, ownerItems) ->
                addSpace()
                // groupBy keeps owners in order of first appearance and items in ticket order; an
                // owner missing from weighmasters gets its items without a weighmaster line.
                weighmasters[ownerId]?.let { weighmaster ->
                    printWeighmaster(weighmaster)
                }
                ownerItems.forEach { item ->
                    add(item.description ?: "Unspecified", style = TextStyle.Bold)
                    // The unit of measure comes first, so weights print in that unit; "??" stands
                    // in when it is missing.
                    val unit = item.pricingUnit?.unitOfMeasure?.abbreviation ?: missingPricingUnit(item)
                    addTable { printItemDetails(item, unit) }
                    item.contamination?.let {
                        add(" Contamination: ${it}%", indent = true)
                    }
                    item.deduction?.let {
                        add(" Deduction: ${MoneyFormatter.format(it)} $unit", indent = true)
                    }
                    item.charge?.let {
                        add(" Charge: ${MoneyFormatter.format(it, ticket.currency)}", indent = true)
                    }
                    // The left cell is the unit price per pricing-unit abbreviation, falling back
                    // to the unit above, and the right cell is the line amount; both are bold.
                    addRow(
                        " ${MoneyFormatter.format(item.unitPrice, ticket.currency)}/${item.pricingUnit?.abbreviation ?: unit}",
                        MoneyFormatter.format(item.amount, ticket.currency),
                        TextStyle.Bold,
                        TextStyle.Bold,
                        indent = true,
                    )
                }
            }
        addDivider(DividerStyle.Double)
        addSpace()
        // Print rounding adjustment(s) before total, if any
        ticket.items
            .filter { it.type == ItemType.ROUNDING_ADJUSTMENT }
            .forEach { adj ->
                add("Rounding adj: ${MoneyFormatter.format(adj.amount, ticket.currency)}", alignment = Alignment.Right, indent = true)
            }
        // The total comes from TicketUtil.total; the rounding lines above it are printed only and
        // not added here.
        add(
            "Total: ${MoneyFormatter.format(TicketUtil.total(ticket), ticket.currency)}",
            TextStyle.LargeBold, Alignment.Right,
            indent = true
        )
        addSpace(2)
        add(
            "Seller certifies that they are the owner or authorized seller of this material",
            style = TextStyle.Small
        )
        // Only thermal receipt printers get two extra blank lines after the last text.
        if (type == PrinterType.ThermalReceipt) addSpace(2)
    }
}
