/*
 * Orders tickets by their date, earliest first.
 */
package com.dortano.core.print

import com.dortano.core.model.Ticket

class TicketDateComparator : Comparator<Ticket> {
    override fun compare(a: Ticket, b: Ticket): Int = a.date.compareTo(b.date)
}
