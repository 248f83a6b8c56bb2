/*
 * Immutable screen state whose defaults mean not ready, scale unreadable, no camera, no
 * auto-capture and no messages.
 */
package com.dortano.core.navigation.scale

import com.dortano.core.model.CameraId

data class ScaleUiState(
    val autoCapture: Boolean = false,
    val cameraId: CameraId? = null,
    val canReadScale: Boolean = false,
    val ready: Boolean = false,
    val messages: List<Any> = emptyList()
)
