/*
 * Unwraps a CameraUrlResult to its data string, or null on failure.
 */
package com.dortano.core.camera

fun extractData(result: CameraUrlResult): String? = when (result) {
    is CameraUrlResult.Success -> result.data
    is CameraUrlResult.Failure -> null
}
