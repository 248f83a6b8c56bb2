/*
 * Maps each printer driver to its capability type: StarMicronics to thermal receipt, Zebra to
 * thermal label, and System to document.
 */
package com.dortano.core.print

import com.dortano.core.print.model.PrinterDriver

/**
 * Maps [PrinterDriver] to the device-capability [PrinterType].
 */
fun toPrinterType(driver: PrinterDriver): PrinterType = when (driver) {
  PrinterDriver.StarMicronics -> PrinterType.ThermalReceipt
  PrinterDriver.Zebra -> PrinterType.ThermalLabel
  PrinterDriver.System -> PrinterType.Document
}
