package com.dortano.core.print

/** What a printer can print: receipts on a roll, labels, or pages. */
enum class PrinterType { ThermalReceipt, ThermalLabel, Document }
