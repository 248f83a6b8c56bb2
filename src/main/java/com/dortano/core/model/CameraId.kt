package com.dortano.core.model

import kotlinx.serialization.Serializable
import java.util.UUID

/** Which camera a setting points at: an IP camera, a webcam, or none. */
@Serializable
sealed interface CameraId

/** An IP camera; a new one gets a fresh unique id. */
@Serializable
data class IpCameraId(val value: String = UUID.randomUUID().toString()) : CameraId

@Serializable
data class WebcamId(val deviceId: String) : CameraId

@Serializable
data object DisabledCameraId : CameraId
