/*
 * Builds the PrintElement list a document renders, with each builder call appending one element in
 * call order. The nested receivers PrintTable, PrintParty and PrintPage collect table rows or text
 * lines, and each nested block becomes a single Table or Rows element. build returns a copy of the
 * collected list, so the builder's mutable list is not handed out.
 */
package com.dortano.core.print.model

import com.dortano.core.print.model.PrintElement.Alignment
import com.dortano.core.print.model.PrintElement.DividerStyle
import com.dortano.core.print.model.PrintElement.TextStyle

/** Entry of the document builder: `ElementListBuilder.build { add("Title") ... }`. */
object ElementListBuilder {
    fun build(block: ElementBuilder.() -> Unit): List<PrintElement> =
        ElementBuilder().apply(block).elements.toList()
}

open class ElementBuilder {
    internal val elements = mutableListOf<PrintElement>()

    fun add(
        text: String,
        style: TextStyle = TextStyle.Normal,
        alignment: Alignment = Alignment.Left,
        indent: Boolean = false,
    ) {
        elements += PrintElement.Text(text, style, alignment, indent)
    }

    fun addRow(
        label: String,
        value: String,
        labelStyle: TextStyle = TextStyle.Normal,
        valueStyle: TextStyle = TextStyle.Normal,
        indent: Boolean = false,
    ) {
        elements += PrintElement.TwoColumn(label, value, labelStyle, valueStyle, indent)
    }

    fun addSpace(count: Int = 1) {
        elements += PrintElement.Spacer(count)
    }

    fun addDivider(style: DividerStyle = DividerStyle.Solid) {
        elements += PrintElement.Divider(style)
    }

    /** Without [columnWidths] every column gets the same weight. */
    fun addTable(
        headers: List<String>? = null,
        columnWidths: List<Float>? = null,
        style: TextStyle = TextStyle.Normal,
        block: PrintTable.() -> Unit,
    ) {
        val rows = PrintTable().apply(block).rows
        // columnWidths decides the column count when given; otherwise the longest of the headers
        // and rows decides it. For example, three headers with rows of two and four cells give 4
        // columns, and no headers and no rows give 0.
        val columnCount = columnWidths?.size ?: (listOfNotNull(headers) + rows).maxOfOrNull { it.size } ?: 0
        elements += PrintElement.Table(
            columnCount = columnCount,
            weights = columnWidths ?: List(columnCount) { 1f },
            headers = headers,
            headerStyle = TextStyle.Bold,
            bodyStyle = style,
            rows = rows,
        )
    }

    fun addBarcode(value: String, alignment: Alignment = Alignment.Center, maxHeight: Int? = null) {
        // Every barcode added here is 0.12 of the print width wide.
        elements += PrintElement.Barcode(value, alignment, ratio = 0.12f, maxHeight = maxHeight)
    }

    fun addImage(bytes: ByteArray, marginHorizontal: Float, maxHeight: Int) {
        elements += PrintElement.Image(bytes, marginHorizontal, maxHeight)
    }

    /** Party blocks (shipper, consignee, carrier), each a page of lines, printed one after another. */
    fun party(block: PrintParty.() -> Unit) {
        // The whole party block becomes one Rows element, with its pages in call order.
        elements += PrintElement.Rows(PrintParty().apply(block).pages)
    }
}

class PrintTable {
    internal val rows = mutableListOf<List<String>>()

    fun addRow(vararg cells: String) {
        rows += cells.toList()
    }
}

class PrintParty {
    internal val pages = mutableListOf<List<PrintElement.Text>>()

    fun page(block: PrintPage.() -> Unit) {
        // Only the page's Text elements are kept; rows, tables, dividers or spacers added inside a
        // page are dropped.
        pages += PrintPage().apply(block).elements.filterIsInstance<PrintElement.Text>()
    }
}

/** One party of a [PrintParty] block: lines of text. */
class PrintPage : ElementBuilder()
