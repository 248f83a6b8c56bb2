package com.dortano.core.camera

/**
 * Stands in for a camera connection that could not be made; every snapshot is an error.
 */
class CameraConnectionError(val message: String) : CameraSource {
    override suspend fun fetchSnapshot() = CameraResult.Error(message)
}
