/*
 * Renders the print documents from fixture tickets, items and the yard, then compares the texts of
 * the resulting PrintElement lists. The documents are the ticket receipt, price list, bill of
 * lading, item label and commercial report. Money and Weight count ten-thousandths: Money(-200)
 * prints as -0.02 USD and Weight(1_300_000) as 130. The report test also stubs the ticket and site
 * repositories and records the time range the service asks for.
 */
package com.dortano.core.print

import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.Money
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.common.value.Weight
import com.dortano.core.data.SiteRepository
import com.dortano.core.data.TicketRepository
import com.dortano.core.navigation.notCalled
import com.dortano.core.model.BillOfLading
import com.dortano.core.model.Cargo
import com.dortano.core.model.Carrier
import com.dortano.core.model.CategoryId
import com.dortano.core.model.Consignee
import com.dortano.core.model.DocumentType
import com.dortano.core.model.Header
import com.dortano.core.model.ItemType
import com.dortano.core.model.Party
import com.dortano.core.model.Payment
import com.dortano.core.model.PaymentMethod
import com.dortano.core.model.TicketStatus
import com.dortano.core.model.price.PriceListEntry
import com.dortano.core.model.price.PriceTier
import com.dortano.core.model.weight.WeightUnit
import com.dortano.core.print.model.PrintElement
import java.util.UUID
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlin.uuid.toJavaUuid
import kotlin.uuid.toKotlinUuid
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DocumentsTest {
    /** Asserts that [expected] appear among the texts, in this order. */
    private fun assertPrints(expected: List<String>, elements: List<PrintElement>) =
        assertEquals(expected, elements.texts().filter { it in expected }, elements.texts().joinToString("\n"))

    @Test
    fun `the receipt lists payments, items by weighmaster, rounding and the total`() {
        val adjustment = item(3, null, 0, 0, ItemType.ROUNDING_ADJUSTMENT).copy(amount = Money(-200))
        // Copper nets 120 lb at 3.5 USD/lb, for 420.00. Brass has no pricing unit, so its weights
        // and price show ??, and 50 at 2 is 100.00. With the -0.02 adjustment the total is 519.98,
        // matching the cash payment.
        val ticket = ticket(1042, TicketStatus.PAID, item(1, "Copper #1", 120, 350), item(2, "Brass", 50, 200).copy(pricingUnit = null), adjustment)
        val header = Header(yard.name, yard.address, yard.phoneNumber)
        // The weighmaster map is keyed by weigher, and the receipt prints the short name Jim.
        val document = TicketReceiptDocument(
            ticket, listOf(Payment(PaymentMethod.Cash, Money(5_199_800))), header, false,
            mapOf(weigher to Weighmaster("James Weigher", "Jim")), true, null,
        )

        assertPrints(
            listOf(
                "Main Street Yard", "Springfield IL 62701", "555-0100", "barcode ticket:${ticket.id}", "Ticket #1042",
                "PAID: CASH 519.98 USD", "Dan Driver", "Weighmaster: Jim", "Copper #1", " G: 130 lb |  T: 10 lb |  N: 120 lb",
                " 3.5 USD/lb | 420.00 USD", "Brass", " G: 60 ?? |  T: 10 ?? |  N: 50 ??", " 2 USD/?? | 100.00 USD", "Rounding adj: -0.02 USD", "Total: 519.98 USD",
            ),
            document.render(PrinterType.ThermalReceipt),
        )
    }

    @Test
    fun `the price list has a table per category with formula prices by tier`() {
        val metals = CategoryId(UUID(4, 1))
        // Entries without a category print under Other, after the named categories, and within
        // Metals Aluminum precedes Copper. ALU has no value, so Aluminum prints N/A, and the
        // negative Tires price prints in parentheses.
        val prices = listOf(
            PriceListEntry(metals, "Copper", listOf(PriceTier(null, "3.1"), PriceTier(500, "BASE + 0.25")), WeightUnit.Pound),
            PriceListEntry(null, "Tires", listOf(PriceTier(null, "-2.5")), WeightUnit.Pound),
            PriceListEntry(metals, "Aluminum", listOf(PriceTier(null, "ALU")), WeightUnit.Pound),
        )
        // The variable key is lower-case while the formula says BASE, yet Copper 500+ prices at
        // 3.1 + 0.25 = 3.35.
        val variables = mapOf("base" to PriceVariableValue.parse("3.1")!!)
        val document = PriceListDocument(yard, prices, variables, mapOf(metals to "Metals"), DocumentType.RECEIPT)

        assertPrints(
            listOf(
                "Metals", "Commodity | Price", "Aluminum | N/A/lb", "Copper | 3.1 USD/lb", "Copper 500+ | 3.35 USD/lb",
                "Other", "Commodity | Price", "Tires | (2.5 USD)/lb",
            ),
            document.render(PrinterType.ThermalReceipt),
        )
    }

    @Test
    fun `the bill of lading shows the parties, the cargo and its totals`() {
        // The second cargo has no commodity, gross or tare, so it prints as Unspecified with empty
        // cells. Its 50 net still adds to the total of 170, while gross and tare stay at 130 and
        // 10.
        val bill = BillOfLading(
            "B-7", Consignee("Acme Metals", null), Carrier("Fast Freight", null), LocalDate(2026, 3, 2), "S-99",
            listOf(Cargo("Copper", Weight(1_300_000), Weight(100_000), Weight(1_200_000)), Cargo(null, null, null, Weight(500_000))),
        )
        val elements = BillOfLadingDocument(bill, yard).render(PrinterType.Document)

        // Two cargo rows and the total row.
        assertEquals(3, elements.filterIsInstance<PrintElement.Rows>().single().rows.size)
        assertPrints(
            listOf(
                "ID: B-7", "Shipper", "Main Street Yard", "Consignee", "Acme Metals", "Carrier", "Fast Freight",
                "Shipping date: 2026-03-02", "Seal number: S-99", "Commodity | Gross | Tare | Net", "Unspecified |  |  | 50",
                "Copper | 130 | 10 | 120", "Total | 130 | 10 | 170",
            ),
            elements,
        )
    }

    @Test
    fun `the item label shows the weights and a Data Matrix of the item id`() {
        // Item 1 gets the id I-1, and its barcode text is item: followed by the item's id.
        val item = item(1, "Copper #1", 120, 350)
        assertEquals(
            listOf(
                "Copper #1", "Main Street Yard", DateFormatter.format(noon), "ID: | I-1", "GROSS: | 130", "TARE: | 10",
                "NET: | 120", "barcode item:${item.id}",
            ),
            ItemLabelDocument(item, yard).render(PrinterType.ThermalLabel).texts(),
        )
    }

    @Test
    fun `the report takes the paid and closed tickets of the days asked for`() = runBlocking {
        val adjustment = item(9, null, 0, 0, ItemType.ROUNDING_ADJUSTMENT).copy(amount = Money(-200))
        // Only tickets 1 and 2 count; the open ticket 3 is left out. Copper sums 100 + 50 = 150 lb
        // and 450.00, and Brass is 20 lb at 2, or 40.00. With the -0.02 adjustment the total is
        // 489.98 over 170 lb.
        val tickets = listOf(
            ticket(1, TicketStatus.PAID, item(1, "Copper #1", 100, 300)),
            ticket(2, TicketStatus.CLOSED, item(2, "Copper #1", 50, 300), item(3, "Brass", 20, 200), adjustment, date = noon - 1.hours),
            ticket(3, TicketStatus.OPEN, item(4, "Brass", 999, 100)),
        )
        val asked = mutableListOf<Instant>()
        val service = CommercialReportService(
            object : TicketRepository by notCalled() {
                // Records each requested range; the same list is returned for every call.
                override suspend fun findTickets(siteId: Uuid, from: Instant, to: Instant) = tickets.also { asked += listOf(from, to) }
            },
            object : SiteRepository {
                override suspend fun findSite(id: Uuid) = Party(id.toJavaUuid(), "North Site", null)
            },
            yardAccounts,
        )
        val site = Uuid.random()
        val day = LocalDate(2026, 3, 2)

        val byCommodity = service.generateReport(yard.id.toKotlinUuid(), site, day, day, CommercialReportStyle.ByCommodity)!!
        val byTicket = service.generateReport(yard.id.toKotlinUuid(), site, day, day, CommercialReportStyle.ByTicket)!!

        val zone = TimeZone.currentSystemDefault()
        // A one-day report asks from the start of that day to the start of the next, in the system
        // time zone.
        assertEquals(listOf(day.atStartOfDayIn(zone), LocalDate(2026, 3, 3).atStartOfDayIn(zone)), asked.take(2))
        assertPrints(
            listOf(
                "Report by commodity", "North Site", "Commodity | Net weight | Amount", "Copper #1 | 150 lb | 450.00 USD",
                "Brass | 20 lb | 40.00 USD", "Rounding adjustment |  | -0.02 USD", "Tickets | 2", "Total lb | 170 lb",
                "Total amount | 489.98 USD",
            ),
            byCommodity.render(PrinterType.Document),
        )
        // Oldest first.
        assertEquals(listOf("Ticket #2", "Ticket #1"), byTicket.render(PrinterType.Document).texts().filter { it.startsWith("Ticket #") }.map { it.substringBefore(" |") })
        // A random owner id gives null instead of a report.
        assertNull(service.generateReport(Uuid.random(), site, day, day, CommercialReportStyle.ByTicket))
    }
}
