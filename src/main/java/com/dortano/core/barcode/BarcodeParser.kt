package com.dortano.core.barcode

import com.dortano.core.model.LicenseDetails
import kotlinx.datetime.LocalDate

/**
 * Reads the customer details of a driver's licence or ID card from the text of its PDF417 barcode
 * (AAMVA card design standard): one element per line, a three-letter code followed by the value.
 */
object BarcodeParser {
    // An element at the start of a line, or right after the "DL"/"ID" subfile type that starts a subfile.
    private val element = Regex("""(?:^|[\n\r\u001e]|\d)(?:DL|ID)?(D[A-Z]{2})([^\n\r\u001e]*)""")

    fun parse(data: String): ParseResult {
        val fields = element.findAll(data).associate { it.groupValues[1] to it.groupValues[2].trim() }
        val licenseNumber = fields["DAQ"]?.takeIf { it.isNotEmpty() }
            ?: return ParseResult.Failure("No licence number in barcode")
        val lastName = fields["DCS"] ?: return ParseResult.Failure("No last name in barcode")
        // DAC is the first name since version 2; version 1 has the given names in DCT.
        val firstName = fields["DAC"] ?: fields["DCT"]?.substringBefore(',')?.trim()
            ?: return ParseResult.Failure("No first name in barcode")
        val country = fields["DCG"] ?: ""
        return ParseResult.Success(
            LicenseDetails(
                licenseNumber = licenseNumber,
                firstName = firstName,
                lastName = lastName,
                documentNumber = fields["DCF"] ?: "",
                address1 = fields["DAG"] ?: "",
                town = fields["DAI"] ?: "",
                region = fields["DAJ"] ?: "",
                postcode = fields["DAK"] ?: "",
                country = country,
                licenseExpiry = fields["DBA"]?.let { date(it, country) },
                dateOfBirth = fields["DBB"]?.let { date(it, country) },
            )
        )
    }

    // Dates are MMDDCCYY on US cards and CCYYMMDD on Canadian ones; an unreadable date is null.
    private fun date(text: String, country: String): LocalDate? {
        if (text.length != 8 || !text.all { it.isDigit() }) return null
        val canadian = country == "CAN"
        val year = (if (canadian) text.substring(0, 4) else text.substring(4, 8)).toInt()
        val month = (if (canadian) text.substring(4, 6) else text.substring(0, 2)).toInt()
        val day = (if (canadian) text.substring(6, 8) else text.substring(2, 4)).toInt()
        return try {
            LocalDate(year, month, day)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
