package com.dortano.core.barcode

/** A decoded barcode's text, or why none was read. */
sealed interface BarcodeResult {
    data class Success(val value: String) : BarcodeResult
    data class Failure(val message: String) : BarcodeResult
}
