package com.dortano.core.barcode

import com.dortano.core.model.LicenseDetails

/** Customer details parsed from a licence barcode, or why they could not be. */
sealed interface ParseResult {
    data class Success(val value: LicenseDetails) : ParseResult
    data class Failure(val message: String) : ParseResult
}
