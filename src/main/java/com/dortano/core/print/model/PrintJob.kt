package com.dortano.core.print.model

/** What to print on which printer; the subtype matches the printer's driver. */
sealed class PrintJob {
    abstract val printer: PrinterInfo
    abstract val elements: List<PrintElement>

    /** A receipt on a Star printer; [openDrawer] kicks the cash drawer after it. */
    data class StarJob(
        override val printer: PrinterInfo,
        override val elements: List<PrintElement>,
        val openDrawer: Boolean,
    ) : PrintJob()

    data class ZebraJob(
        override val printer: PrinterInfo,
        override val elements: List<PrintElement>,
        val size: LabelSize,
        val dpi: Int,
        val copies: Int = 1,
    ) : PrintJob()

    data class SystemJob(
        override val printer: PrinterInfo,
        override val elements: List<PrintElement>,
        val margins: Margins,
        val docName: String,
    ) : PrintJob()
}
