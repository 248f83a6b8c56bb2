package com.dortano.core.print

import com.dortano.core.common.util.DateFormatter
import com.dortano.core.common.value.MoneyFormatter
import com.dortano.core.model.Account
import com.dortano.core.model.DocumentType
import com.dortano.core.model.Item
import com.dortano.core.print.model.PrintElement
import com.dortano.core.print.model.ElementListBuilder

/**
 * Printable item label document showing commodity, account, date,
 * item number, gross/tare/net weights and an item barcode.
 *
 * @property item  The scrap item to print a label for.
 * @property account  The account the item belongs to.
 */
class ItemLabelDocument(
    private val item: Item,
    private val account: Account,
) : PrintDocument {
    /**
     * The title is built once, at construction, from item.number.
     */
    override val title: String = "Scrap Golem - Item label ${item.number}"
    override val documentType: DocumentType get() = DocumentType.LABEL

    /**
     * printerType is not used, so every printer gets the same elements.
     */
    override fun render(printerType: PrinterType): List<PrintElement> =
        ElementListBuilder.build {
            // A null description prints the placeholder text instead.
            add(
                item.description ?: "Unspecified commodity",
                style = PrintElement.TextStyle.LargeBold,
            )
            add(account.name, style = PrintElement.TextStyle.Bold)
            add(DateFormatter.format(item.date))
            addSpace()
            addRow("ID:", item.number, PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addRow("GROSS:", MoneyFormatter.format(item.gross), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addRow("TARE:", MoneyFormatter.format(item.tare), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addRow("NET:", MoneyFormatter.format(item.netWeight), PrintElement.TextStyle.LargeBold, PrintElement.TextStyle.LargeBold)
            addSpace()
            // The barcode holds the "item:" prefix plus item.id, not the item.number shown in the
            // ID row; for example id 42 gives "item:42".
            addBarcode("item:${item.id}")
        }
}
