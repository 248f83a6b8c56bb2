package com.dortano.core.barcode

import com.dortano.core.model.Customer3

/** Customer details parsed from a licence barcode, or why they could not be. */
sealed interface ParseResult {
    data class Success(val value: Customer3) : ParseResult
    data class Failure(val message: String) : ParseResult
}
