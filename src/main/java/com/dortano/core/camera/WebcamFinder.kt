/*
 * Lists the webcams on this machine through FFmpeg's libavdevice and turns each one into a
 * WebcamDevice with an id and a label. It uses video4linux2 on Linux and dshow on Windows.
 * listDevices resolves the input format once and reads the native device list. On Linux it keeps
 * one node per parent device via DeviceSelector and takes ids and labels from /dev/v4l/by-id and
 * sysfs. On Windows it splits the dshow moniker from the friendly name. Finally it appends
 * suffixes to repeated labels. On other systems there is no input format, so the list is empty.
 */
package com.dortano.core.camera

import co.touchlab.kermit.Logger
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText
import org.bytedeco.ffmpeg.avdevice.AVDeviceInfo
import org.bytedeco.ffmpeg.avdevice.AVDeviceInfoList
import org.bytedeco.ffmpeg.avformat.AVInputFormat
import org.bytedeco.ffmpeg.global.avdevice
import org.bytedeco.ffmpeg.global.avformat

public object WebcamFinder {
    private val logger = Logger.withTag("Webcams")
    private val osName = (System.getProperty("os.name") ?: "").lowercase()
    private val isLinux = osName.contains("linux")
    private val isWindows = osName.contains("windows")
    /**
     * Lazy, so native registration runs only on first access; a null result, including one from a
     * LinkageError, is cached and not retried.
     */
    private val inputFormatLazy: AVInputFormat? by lazy { findInputFormat() }
    /**
     * Each platform's sets go from most to least specific and end with an empty map that sets no
     * options.
     */
    private val deviceOptionSets: List<Map<String, String>> =
        when {
            isLinux ->
                listOf(
                    mapOf("video_size" to "1280x720", "input_format" to "mjpeg"),
                    mapOf("video_size" to "1280x720"),
                    emptyMap()
                )
            isWindows ->
                listOf(
                    mapOf("video_size" to "1280x720", "vcodec" to "mjpeg"),
                    mapOf("video_size" to "1280x720"),
                    emptyMap()
                )
            else -> listOf(emptyMap())
        }

    public val inputFormat: AVInputFormat?
        get() = inputFormatLazy

    /**
     * dshow needs a "video=" prefix, so "Cam" becomes "video=Cam" on Windows and stays "Cam"
     * elsewhere.
     */
    public fun toInputSpecifier(deviceId: String): String =
        if (isWindows) "video=$deviceId" else deviceId

    public val deviceOptions: List<Map<String, String>>
        get() = deviceOptionSets

    public fun listDevices(): List<WebcamDevice> {
        val format = inputFormat ?: return emptyList()
        val devices = queryDevices(format)

        val namedDevices =
            when {
                isLinux -> filterAndSortDevices(devices).map { describeDevice(it) }
                isWindows -> devices.map { describeDshowDevice(it) }
                else -> devices.map { WebcamDevice(deviceId = it.name, label = it.description ?: it.name) }
            }
        return disambiguateNames(namedDevices)
    }

    private fun queryDevices(format: AVInputFormat): List<DeviceInfo> {
        // Native code fills in the list pointer, so the wrapper starts out empty.
        val deviceList = AVDeviceInfoList(null)
        val result =
            avdevice.avdevice_list_input_sources(format, null as String?, null, deviceList)
        // A negative return is an FFmpeg error code, so an empty list is returned.
        if (result < 0) {
            logger.w { "avdevice_list_input_sources failed: $result" }
            return emptyList()
        }
        return try {
            buildList {
                // Entries without a device name are skipped, so the result may be shorter than
                // nb_devices.
                for (index in 0 until deviceList.nb_devices()) {
                    val info: AVDeviceInfo = deviceList.devices(index)
                    val name = info.device_name()?.string
                    val description = info.device_description()?.string?.ifBlank { null }

                    if (name != null) {
                        add(DeviceInfo(name = name, description = description))
                    }
                }
            }
        } finally {
            // Runs in finally so the native list is freed even if reading an entry throws.
            avdevice.avdevice_free_list_devices(deviceList)
        }
    }

    private fun filterAndSortDevices(devices: List<DeviceInfo>): List<DeviceInfo> {
        val candidates =
            devices.map { device ->
                val index = device.name.substringAfterLast("video").toIntOrNull() ?: Int.MAX_VALUE
                // A null parent makes the node standalone, so DeviceSelector always keeps it.
                V4l2Node(path = device.name, index = index, parentDevice = resolveDevicePath(device.name))
            }

        val keepPaths = DeviceSelector.selectPreferred(candidates).map { it.path }.toSet()

        // Filters the original DeviceInfo list to keep descriptions, then sorts by path string, so
        // "/dev/video10" comes before "/dev/video2".
        return devices
            .filter { it.name in keepPaths }
            .sortedBy { it.name }
    }

    private fun resolveDevicePath(path: String): String? {
        val deviceName = Paths.get(path).name
        // "/dev/video0" maps to "/sys/class/video4linux/video0/device"; resolving it to a real
        // path gives nodes on the same hardware the same value.
        val devicePath = V4L2_SYS_PATH.resolve(deviceName).resolve("device")
        return try {
            devicePath.toRealPath().toString()
        } catch (_: Exception) {
            null
        }
    }

    private fun describeDevice(info: DeviceInfo): WebcamDevice {
        // Uses the first by-id symlink whose real target equals the node path; a missing directory
        // or any I/O error yields null, and the node path is used instead.
        val stableId =
            try {
                if (Files.isDirectory(BY_ID_PATH)) {
                    BY_ID_PATH
                        .listDirectoryEntries()
                        .filter(Files::isSymbolicLink)
                        .firstOrNull { link -> link.toRealPath().toString() == info.name }
                        ?.toString()
                } else {
                    null
                }
            } catch (_: Exception) {
                null
            }

        // Label order: FFmpeg's description, then the trimmed sysfs "name" file, then the node
        // path itself.
        val label =
            info.description
                ?: try {
                    V4L2_SYS_PATH
                        .resolve(Paths.get(info.name).name)
                        .resolve("name")
                        .readText()
                        .trim()
                } catch (_: Exception) {
                    null
                }
                ?: info.name

        return WebcamDevice(deviceId = stableId ?: info.name, label = label)
    }

    private fun describeDshowDevice(info: DeviceInfo): WebcamDevice {
        // dshow may put the "@device_" moniker in either field, so the moniker becomes the id and
        // the other value becomes the label.
        val values = listOfNotNull(info.name, info.description)
        val idLabel = values.firstOrNull { it.startsWith("@device_") }
        val nameLabel = values.firstOrNull { !it.startsWith("@device_") }

        return WebcamDevice(deviceId = idLabel ?: info.name, label = nameLabel ?: info.name)
    }

    private fun disambiguateNames(devices: List<WebcamDevice>): List<WebcamDevice> {
        val nameCount = devices.groupingBy { it.label }.eachCount()

        return devices.map { device ->
            if (nameCount.getValue(device.label) > 1) {
                // A by-id path keeps only its last segment as the suffix; an id with no '/' is
                // used whole, so two "Cam" entries become "Cam (id1)" and "Cam (id2)".
                val suffix = device.deviceId.substringAfterLast('/')
                device.copy(label = "${device.label} ($suffix)")
            } else {
                device
            }
        }
    }

    private fun findInputFormat(): AVInputFormat? {
        val name =
            when {
                isLinux -> "video4linux2"
                isWindows -> "dshow"
                else -> return null
            }
        return try {
            // Register all libavdevice input and output devices.
            avdevice.avdevice_register_all()
            avformat.av_find_input_format(name).also {
                if (it == null) {
                    logger.w { "FFmpeg input format '$name' is not available" }
                }
            }
        } catch (e: LinkageError) {
            logger.w(e) { "FFmpeg native libraries are not available; webcams disabled" }
            null
        }
    }

    private val BY_ID_PATH: Path = Paths.get("/dev/v4l/by-id")
    private val V4L2_SYS_PATH: Path = Paths.get("/sys/class/video4linux")

    private class DeviceInfo internal constructor(val name: String, val description: String?)
}
