package com.dortano.core.print

import com.dortano.core.model.DocumentType
import com.dortano.core.print.model.PrintElement

/** A document that renders itself as print elements for a kind of printer. */
interface PrintDocument {
    val title: String
    val documentType: DocumentType
    val isCompact: Boolean get() = false

    fun render(printerType: PrinterType): List<PrintElement>
}
