package com.dortano.core.camera

import com.dortano.core.model.IpCameraId

/**
 * The stored settings of one IP camera. For an ONVIF camera, serviceType is "onvif" and
 * serviceName is the id the camera announces in discovery.
 */
data class IPCameraSettings(
    val id: IpCameraId,
    val name: String,
    val serviceType: String?,
    val serviceName: String?,
    val address: String? = null,
    val username: String? = null,
    val password: String? = null,
    val host: String? = null,
    val streamUrl: String? = null,
    val snapshotUrl: String? = null,
)
