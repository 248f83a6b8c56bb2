package com.dortano.core.print.address

import com.dortano.core.model.Address
import com.dortano.core.print.model.ElementBuilder
import com.dortano.core.print.model.PrintElement.Alignment

/** The address lines: street lines, then town, region and postcode on one line, then country. */
fun ElementBuilder.addAddress(address: Address?, alignment: Alignment = Alignment.Left) {
    if (address == null) return
    address.address1?.let { add(it, alignment = alignment) }
    address.address2?.let { add(it, alignment = alignment) }
    listOfNotNull(address.town, address.region, address.postcode)
        .filter { it.isNotBlank() }
        .takeIf { it.isNotEmpty() }
        ?.let { add(it.joinToString(" "), alignment = alignment) }
    address.country?.let { add(it, alignment = alignment) }
}
