package com.dortano.core.camera

/**
 * Something a snapshot can be taken from: a camera connection, or an error standing in for one.
 */
interface CameraSource {
    suspend fun fetchSnapshot(): CameraResult
}
