package com.dortano.core.camera

/**
 * Sealed, so a when over it needs no else branch.
 */
sealed class CameraResult2 {
    data class Success(val data: String) : CameraResult2()
    data class Failure(val error: String) : CameraResult2()
}
