/*
 * Builds the printed bill of lading as one flat list of print elements. render hands off to
 * addBillOfLading inside ElementListBuilder.build, which lays out the parts in order: centered
 * title and ID, a party block, shipping date and optional seal number, a cargo table, a divider
 * and a bold totals table. The PrintPage, PrintParty and PrintTable extensions can only run inside
 * the matching builder blocks that addBillOfLading opens. The shipper comes from the constructor,
 * while the consignee, carrier and cargo come from the bill.
 */
package com.dortano.core.print

import com.dortano.core.common.value.Weight
import com.dortano.core.common.value.format
import com.dortano.core.model.Account
import com.dortano.core.model.BillOfLading
import com.dortano.core.model.Cargo
import com.dortano.core.model.Carrier
import com.dortano.core.model.Consignee
import com.dortano.core.model.DocumentType
import com.dortano.core.print.model.ElementBuilder
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.TextStyle
import com.dortano.core.print.model.PrintPage
import com.dortano.core.print.model.PrintParty
import com.dortano.core.print.model.PrintTable
import com.dortano.core.print.model.ElementListBuilder
import com.dortano.core.print.address.addAddress

class BillOfLadingDocument(
    private val bill: BillOfLading,
    private val shipper: Account,
) : PrintDocument {
    override val title = "Yard Ledger - BOL ${bill.number}"
    override val documentType = DocumentType.DOCUMENT

    override fun render(type: PrinterType): List<PrintElement> =
        ElementListBuilder.build {
            addBillOfLading()
        }

    private fun PrintPage.addShipper() {
        add("Shipper", TextStyle.Bold)
        add(shipper.name)
        addAddress(shipper.address)
        // The phone line is added only when the number is non-null, so a shipper without one ends
        // right after its address lines.
        shipper.phoneNumber?.let { add(it) }
    }

    private fun PrintPage.addConsignee(consignee: Consignee) {
        add("Consignee", TextStyle.Bold)
        add(consignee.name)
        addAddress(consignee.address)
    }

    private fun PrintPage.addCarrier(carrier: Carrier) {
        add("Carrier", TextStyle.Bold)
        add(carrier.name)
        addAddress(carrier.address)
    }

    /**
     * The shipper page is always emitted first. Consignee and carrier pages follow in that order
     * only when the bill has them, so a bill with neither gives a party block of one page.
     */
    private fun PrintParty.addParties() {
        page {
            addShipper()
        }

        bill.consignee?.let { consignee ->
            page {
                addConsignee(consignee)
            }
        }

        bill.carrier?.let { carrier ->
            page {
                addCarrier(carrier)
            }
        }
    }

    /**
     * Adds one row per item in the order given. A null description prints as "Unspecified".
     * Weights go to format unchanged, so gross and tare may be null here.
     */
    private fun PrintTable.addCargo(cargo: List<Cargo>) {
        cargo.forEach { item ->
            addRow(
                item.description ?: "Unspecified",
                format(item.gross),
                format(item.tare),
                format(item.net),
            )
        }
    }

    /**
     * Takes already formatted strings and lays them into the same four columns as the cargo rows,
     * so the totals line up under Gross, Tare and Net.
     */
    private fun PrintTable.total(
        grossWeight: String,
        tareWeight: String,
        netWeight: String,
    ) {
        addRow("Total", grossWeight, tareWeight, netWeight)
    }

    private fun ElementBuilder.addBillOfLading() {
        add("Bill of Lading", TextStyle.Title, Alignment.Center)

        add("ID: ${bill.number}", TextStyle.Bold, Alignment.Center)

        addSpace()

        party {
            addParties()
        }

        addSpace()

        add("Shipping date: ${bill.shippingDate}")
        bill.sealNumber?.let { sealNumber ->
            add("Seal number: $sealNumber")
        }

        addSpace()

        // sortedBy places null descriptions first, so "Unspecified" rows lead the table. The
        // totals below sum the unsorted list, and order does not change a sum.
        val cargo = bill.cargo.sortedBy { it.description }
        addTable(headers = listOf("Commodity", "Gross", "Tare", "Net"), columnWidths = listOf(2f, 1f, 1f, 1f)) {
            addCargo(cargo)
        }

        addDivider()

        // Missing gross or tare weights count as zero in the totals
        val grossWeight = format(bill.cargo.fold(Weight.ZERO) { sum, item -> sum + (item.gross ?: Weight.ZERO) })
        val tareWeight = format(bill.cargo.fold(Weight.ZERO) { sum, item -> sum + (item.tare ?: Weight.ZERO) })
        // Net has no zero fallback because it is summed directly. For example, gross 100 plus a
        // missing gross gives a total of 100.
        val netWeight = format(bill.cargo.fold(Weight.ZERO) { sum, item -> sum + item.net })

        // The table has no headers and repeats the 2:1:1:1 widths so its columns align with the
        // cargo table above.
        addTable(columnWidths = listOf(2f, 1f, 1f, 1f), style = TextStyle.Bold) {
            total(grossWeight, tareWeight, netWeight)
        }
    }
}
