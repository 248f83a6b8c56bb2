package com.dortano.core.navigation.businessclient

import com.dortano.core.model.TicketSummary
import kotlinx.datetime.LocalDate

/** A ticket or shipment in a business client's recent activity; [ticket] is set for tickets. */
data class ActivityItem(
    val type: ActivityType,
    val reference: String,
    val date: LocalDate,
    val ticket: TicketSummary?,
)

enum class ActivityType { Ticket, Shipment }

/** Orders activities newest first. */
class ActivityDateComparator : Comparator<ActivityItem> {
    override fun compare(a: ActivityItem, b: ActivityItem) = b.date.compareTo(a.date)
}
