/*
 * printJob uses this to choose the job subtype and the printer type.
 */
package com.dortano.core.print.model

import kotlinx.serialization.Serializable

@Serializable
enum class PrinterDriver { StarMicronics, Zebra, System }
