package com.dortano.core.camera

import com.seanproctor.onvifcamera.MediaProfile
import java.util.Comparator

/**
 * Membership is an exact, case-sensitive match, so a null codec never passes.
 */
private val SUPPORTED_CODECS = setOf("H264", "H265", "MPEG4")

// Picks the most preferred profile with a supported codec whose resolution passes [canDecode].
// Profiles with an unknown width or height are not probed and always pass. Falls back to the
// first profile with a supported codec if every profile is rejected.
fun selectStreamProfile(
    profiles: List<MediaProfile>,
    canDecode: (codec: String?, width: Int, height: Int) -> Boolean = ::canDecodeStream,
): MediaProfile? {
    val supported = profiles.filter(::isSupportedCodec)
    val playable = supported.filter { profile ->
        val width = profile.width
        val height = profile.height
        // Short-circuiting means canDecode only ever receives two non-null dimensions.
        width == null || height == null || canDecode(profile.encoding, width, height)
    }
    // Falls back to the first supported profile, ignoring canDecode; null only when no codec is
    // supported.
    return playable.maxWithOrNull(preferenceComparator) ?: supported.firstOrNull()
}

fun isSupportedCodec(profile: MediaProfile): Boolean =
    profile.encoding in SUPPORTED_CODECS

// Orders by known codec, then the smaller dimension, then the pixel count.
val preferenceComparator: Comparator<MediaProfile> =
    compareBy<MediaProfile>(
        { it.encoding != null },
        { minOf(it.width ?: 0, it.height ?: 0) },
        // Pixel count is computed in Long to avoid Int overflow on large dimensions.
        { (it.width ?: 0).toLong() * (it.height ?: 0) },
    )

// onvifcamera's MediaProfile carries no resolution, so width and height are unknown (null).
internal val MediaProfile.width: Int? get() = null
internal val MediaProfile.height: Int? get() = null
