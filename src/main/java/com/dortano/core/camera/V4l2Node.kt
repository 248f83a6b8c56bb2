package com.dortano.core.camera

/** A video-capture node exposed by a V4L2 device (e.g. `/dev/video0`). */
data class V4l2Node(val path: String, val index: Int, val parentDevice: String?)
