/*
 * Carries a device identifier and a label together as one immutable value, and equality compares
 * both fields.
 */
package com.dortano.core.camera

data class WebcamDevice(
    val deviceId: String,
    val label: String,
)
