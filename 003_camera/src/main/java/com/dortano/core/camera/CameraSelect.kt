package com.dortano.core.camera

import com.seanproctor.onvifcamera.d
import java.util.Comparator

/**
 * Membership is an exact, case-sensitive match, so a null codec never passes.
 */
private val SUPPORTED_CODECS = setOf("H264", "H265", "MPEG4")

// Picks the most preferred device with a supported codec whose resolution passes [canDecode].
// Devices with an unknown width or height are not probed and always pass. Falls back to the
// first device with a supported codec if every device is rejected.
fun selectDevice(
    devices: List<d>,
    canDecode: (codec: String?, width: Int, height: Int) -> Boolean = ::canDecodeStream,
): d? {
    val supported = devices.filter(::isSupportedCodec)
    val playable = supported.filter { device ->
        val width = device.d()
        val height = device.e()
        // Short-circuiting means canDecode only ever receives two non-null dimensions.
        width == null || height == null || canDecode(device.c(), width, height)
    }
    // Falls back to the first supported device, ignoring canDecode; null only when no codec is
    // supported.
    return playable.maxWithOrNull(preferenceComparator) ?: supported.firstOrNull()
}

fun isSupportedCodec(device: d): Boolean =
    device.c() in SUPPORTED_CODECS

// Orders by known codec, then the smaller dimension, then the pixel count.
val preferenceComparator: Comparator<d> =
    compareBy<d>(
        { it.c() != null },
        { minOf(it.d() ?: 0, it.e() ?: 0) },
        // Pixel count is computed in Long to avoid Int overflow on large dimensions.
        { (it.d() ?: 0).toLong() * (it.e() ?: 0) },
    )
