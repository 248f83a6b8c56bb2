/*
 * Builds the printable element list for a report over a set of tickets and a date range, either
 * one section per ticket or with all items pooled by commodity. render writes a shared header from
 * the account and site, then branches on style to one of two body renderers. Both renderers use
 * addItemTable for the item rows and addTotal for the closing grand total. Totals are recomputed
 * from tickets on each render and are not stored.
 */
package com.dortano.core.print

import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.Money
import com.dortano.core.common.value.format
import com.dortano.core.model.Account
import com.dortano.core.model.DocumentType
import com.dortano.core.model.Item
import com.dortano.core.model.ItemType
import com.dortano.core.model.Party
import com.dortano.core.model.Ticket
import com.dortano.core.model.TicketUtil
import com.dortano.core.print.address.addAddress
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.DividerStyle
import com.dortano.core.print.model.PrintElement.TextStyle
import com.dortano.core.print.model.ElementListBuilder
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class CommercialReport(
    private val account: Account,
    private val site: Party,
    private val tickets: List<Ticket>,
    private val from: LocalDate,
    private val to: LocalDate,
    private val style: CommercialReportStyle,
) : PrintDocument {

    /**
     * A null site name becomes an empty string, so the title and the header never print null.
     */
    private val siteName = site.name.orEmpty()

    override val title: String =
        "Scrap Golem - $siteName ${DateFormatter.format(from)} ${DateFormatter.format(to)}"

    override val documentType: DocumentType = DocumentType.DOCUMENT

    /**
     * Header lines are added in this fixed order before the body. The phone line is skipped when
     * the account has no number.
     */
    override fun render(printerType: PrinterType): List<PrintElement> = ElementListBuilder.build {
        // Header
        add(account.name, style = TextStyle.Title, alignment = Alignment.Center)
        addAddress(account.address, Alignment.Center)
        account.phoneNumber?.let { add(it, alignment = Alignment.Center) }
        addSpace()
        add(style.styleLabel, style = TextStyle.Bold, alignment = Alignment.Center)
        add("${DateFormatter.format(from)} - ${DateFormatter.format(to)}", alignment = Alignment.Center)
        addSpace()
        add(siteName, style = TextStyle.Bold)
        addAddress(site.address)
        addSpace()

        // Body
        when (style) {
            CommercialReportStyle.ByTicket -> renderByTicket(this)
            CommercialReportStyle.ByCommodity -> renderByCommodity(this)
        }
    }

    /**
     * Flattens the items of every ticket into one list, so the same commodity from different
     * tickets lands in one table row. The table is followed by the ticket count, weight totals per
     * unit, and the money total.
     */
    private fun renderByCommodity(column: com.dortano.core.print.model.ElementBuilder) {
        val allItems = tickets.flatMap { it.items }
        column.addItemTable(allItems, listOf("Commodity", "Net weight", "Amount"))
        column.addDivider(DividerStyle.Double)
        column.addRow("Tickets", "${tickets.size}")
        // Emits one total row per unit key that totalsByUnit returns, so weights in different
        // units are never added together.
        for ((unit, weight) in allItems.groupItems().totalsByUnit()) {
            column.addRow("Total ${unit.unitLabel}", weight.formatWeight(unit))
        }
        column.addTotal()
    }

    private fun renderByTicket(column: com.dortano.core.print.model.ElementBuilder) {
        // Sorts by ticket date, earliest first. sortedWith returns a new list and leaves tickets
        // in its original order.
        for (ticket in tickets.sortedWith(TicketDateComparator())) {
            // The date is taken in the system default time zone, so a ticket near midnight can
            // print on a different day than it would in another zone.
            val date = ticket.date.toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Prints "--" when no display number is available.
            val number = TicketUtil.displayNumber(ticket) ?: "--"
            column.addRow("Ticket #$number", DateFormatter.format(date), TextStyle.Bold, TextStyle.Bold)
            column.addItemTable(ticket.items)
            column.addRow(
                "Ticket total",
                TicketUtil.total(ticket).format(account.currency),
                valueStyle = TextStyle.Bold,
            )
            column.addSpace()
        }
        column.addDivider(DividerStyle.Double)
        column.addTotal()
    }

    private fun com.dortano.core.print.model.ElementBuilder.addTotal() {
        // Sums TicketUtil.total for each ticket, starting from Money.zero, so an empty ticket list
        // prints a zero total. The grand total therefore matches the sum of the per-ticket totals
        // printed in by-ticket mode.
        val grandTotal = tickets.fold(Money.zero) { acc, t -> acc + TicketUtil.total(t) }
        addRow("Total amount", grandTotal.format(account.currency), TextStyle.Bold, TextStyle.Bold)
    }

    private fun com.dortano.core.print.model.ElementBuilder.addItemTable(
        items: List<Item>,
        header: List<String>? = null,
    ) {
        // Rounding-adjustment item amounts are added up first so they can be printed as one
        // separate row after the commodity rows.
        var roundingAdjustment: Money = Money.zero
        for (item in items) {
            if (item.type == ItemType.ROUNDING_ADJUSTMENT) {
                roundingAdjustment += item.amount
            }
        }
        // The three columns for name, weight and amount have relative widths of 3:2:2. The
        // by-ticket path passes no header.
        addTable(headers = header, columnWidths = listOf(3f, 2f, 2f)) {
            for (group in items.groupItems()) {
                val commodityName = group.name ?: "Unspecified"
                addRow(
                    commodityName,
                    group.weight.formatWeight(group.measure),
                    group.amount.format(account.currency),
                )
            }
            // The row is left out when the adjustments sum to zero, which also happens when they
            // cancel each other out.
            if (roundingAdjustment != Money.zero) {
                addRow("Rounding adjustment", "", roundingAdjustment.format(account.currency))
            }
        }
    }
}
