package com.dortano.core.navigation.actions

import com.dortano.core.navigation.shared.SharedConfig

// Moves the shipment to the end of the list, dropping its earlier occurrence.
class ShipmentListUpdater(private val shipment: SharedConfig.Shipment) : Function1<List<Any>, List<Any>> {
    override fun invoke(list: List<Any>): List<Any> {
        // Kotlin's minus drops only the first equal item, so [S, X, S] becomes [X, S, S].
        val list2 = list - shipment
        return list2 + shipment
    }
}
