/*
 * Camera URL outcome: Success carries the data string, Failure an error string.
 */
package com.dortano.core.camera

sealed class CameraUrlResult {
    data class Success(val data: String) : CameraUrlResult()
    data class Failure(val error: String) : CameraUrlResult()
}
