package com.dortano.core.camera

import com.seanproctor.onvifcamera.network.OnvifDiscoveryManager

/**
 * Gives access to the ONVIF discovery client.
 */
interface IpCameraDiscovery {
    fun getClient(): OnvifDiscoveryManager
}
