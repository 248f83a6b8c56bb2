/*
 * Builds the element list for a cargo label: a commodity header with fallback text when absent,
 * the account name and date, then the ID and formatted gross, tare and net values in large bold
 * fields, and a barcode carrying the package id. The class exposes a title containing the cargo id
 * and the LABEL document type.
 */
package com.dortano.core.print

import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.MoneyFormatter
import com.dortano.core.model.Account
import com.dortano.core.model.Cargo
import com.dortano.core.model.DocumentType
import com.dortano.core.print.model.ElementListBuilder
import com.dortano.core.print.model.PrintElement

/**
 * Printable label document for a [Cargo] item.
 *
 * @property cargo the cargo item to render
 * @property account account whose name to display
 */
internal class LabelDocument(
    private val cargo: Cargo,
    private val account: Account,
) : PrintDocument {

    override val title: String = "Yard Desk - Label ${cargo.id}"

    override val documentType: DocumentType = DocumentType.LABEL

    override fun buildElements(printerType: PrinterType): List<PrintElement> {
        // The add calls run top to bottom, so their order here is the order of the printed lines.
        return ElementListBuilder.build {
            // Commodity name header
            addText(
                cargo.commodity ?: "Unspecified commodity",
                PrintElement.TextStyle.LargeBold,
            )
            addSpacer()
            addText(account.name, PrintElement.TextStyle.Bold)
            addText(DateFormatter.format(cargo.date))
            addSpacer(2)
            addField("ID:", cargo.id, PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addField("GROSS:", MoneyFormatter.format(cargo.gross), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addField("TARE:", MoneyFormatter.format(cargo.tare), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addField("NET:", MoneyFormatter.format(cargo.net), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addSpacer(3)
            // The value is the literal prefix followed by the package id's string form.
            addBarcode("package:" + cargo.packageId.toString(), alignment = PrintElement.Alignment.Left)
        }
    }
}
