/*
 * Lets a screen start a bill of lading for one shipment and carrier. openShipment calls the API in
 * scope and queues a NavigateToShipment route in routes; the UI handles it and then removes it
 * with dismissRoute. The shipment stream is passed straight through from the repository.
 */
package com.dortano.core.navigation.shipment

import com.dortano.core.network.api.ShipmentApi
import com.dortano.core.data.ShipmentRepository
import com.dortano.core.model.ShipmentId
import com.dortano.core.navigation.shared.BaseViewModel
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ShipmentListComponent(
    shipmentRepository: ShipmentRepository,
    private val service: ShipmentApi,
    private val shipmentId: ShipmentId,
    private val carrierId: UUID,
): BaseViewModel() {
    val shipment = shipmentRepository.observeShipment(shipmentId.value)

    private val pendingRoutes = MutableStateFlow<List<ShipmentRoute>>(emptyList())

    /**
     * Pending navigation requests that should be interpreted by the presentation layer.
     */
    val routes: StateFlow<List<ShipmentRoute>> = pendingRoutes.asStateFlow()

    fun openShipment() {
        scope.launch {
            val bolId = service.createBillOfLading(shipmentId, carrierId)
            // Appends rather than replaces, so routes not yet dismissed stay queued; if the API
            // call throws, nothing is added.
            pendingRoutes.update { it + ShipmentRoute.NavigateToShipment(bolId) }
        }
    }

    fun dismissRoute(route: ShipmentRoute) {
        // List minus removes only the first equal element, so two identical routes need two
        // dismissals.
        pendingRoutes.update { it - route }
    }
}
