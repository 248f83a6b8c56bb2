package com.dortano.core.model

/** What a camera is used for; [key] is the settings key its camera id is stored under. */
enum class CameraPurpose(val key: String) {
    ScaleCapture("scale_camera"),
}
