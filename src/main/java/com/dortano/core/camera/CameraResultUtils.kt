package com.dortano.core.camera

/**
 * Returns the Success payload. A Failure yields null and its error is dropped.
 */
fun extractData(result: CameraResult2): String? = when (result) {
    is CameraResult2.Success -> result.data
    is CameraResult2.Failure -> null
}
