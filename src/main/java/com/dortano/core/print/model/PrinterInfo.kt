package com.dortano.core.print.model

import kotlinx.serialization.Serializable

/** A printer as discovered or chosen in the settings; [address] is `host:port`. */
@Serializable
data class PrinterInfo(
    val name: String,
    val address: String,
    val driver: PrinterDriver,
    val connectionType: ConnectionType = ConnectionType.Network,
    val modelName: String? = null,
    val dpi: Int = 203,
)
