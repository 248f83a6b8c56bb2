/*
 * Detected card state: corners, optional frame corners, area fraction and readiness flags.
 */
package com.dortano.core.camera

data class DetectedCard(
    val corners: List<Any> ,
    val frameCorners: List<Any>?,
    val areaFraction: Float,
    val inFocus: Boolean,
    val steady: Boolean,
    val readyToCapture: Boolean,
)
