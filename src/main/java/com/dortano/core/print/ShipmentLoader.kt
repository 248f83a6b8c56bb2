/*
 * Gathers what a ticket receipt needs for one shipment: the shipment itself, its location, its
 * line items, and a name and email summary for each distinct user on its items. It then passes
 * these, along with the caller's display flags and logo, into a TicketReceiptDocument. The lookups
 * run one after another as suspend calls. A missing location or user throws through error and
 * stops the load.
 */
package com.dortano.core.print

import com.dortano.core.data.LineItemRepository
import com.dortano.core.data.LocationRepository
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.data.UserRepository
import kotlin.uuid.Uuid

class ShipmentLoader(
    private val shipments: ShipmentRepository,
    private val lineItems: LineItemRepository,
    private val users: UserRepository,
    private val locations: LocationRepository,
) {
    suspend fun load(
        id: Uuid,
        showTicketId: Boolean,
        compact: Boolean,
        logo: ByteArray?,
    ): TicketReceiptDocument {
        val shipment = shipments.find(id)
        val location = locations.find(shipment.locationId)
            ?: error("Location not found")
        val lines = lineItems.forShipment(id)
        // Converting to a set means each user is looked up only once. For example, three items
        // from two users cause two users.find calls and produce a map with two entries.
        val summaries =
            shipment.items
                .map { it.userId }
                .toSet()
                .associateWithTo(mutableMapOf()) { userId ->
                    val user =
                        users.find(userId)
                            ?: error("User $userId not found")
                    UserSummary(user.name, user.email)
                }
        return TicketReceiptDocument(
            shipment = shipment,
            lineItems = lines,
            location = location,
            showTicketId = showTicketId,
            userCache = summaries,
            compact = compact,
            logo = logo,
        )
    }
}
