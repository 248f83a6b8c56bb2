/*
 * Adapts an ONVIF camera library to the repository and discovery interfaces, running every
 * operation on the injected dispatcher. One discovery client is built at construction with a
 * listener that forwards library log messages to the tagged logger, and the same listener is
 * handed to each per-URL device request. discoverCamera waits up to ten seconds for a device
 * matching the settings and returns its first reachable address, while observeCameras streams
 * discovered camera properties. addCamera and testCamera connect to a URL with optional
 * credentials and choose a snapshot or stream URI from the device's profiles. Errors come back as
 * Failure results, and known ONVIF exception types are given readable messages.
 */
package com.dortano.core.camera

import co.touchlab.kermit.Logger
import com.seanproctor.onvifcamera.OnvifDevice
import com.seanproctor.onvifcamera.OnvifForbidden
import com.seanproctor.onvifcamera.OnvifInvalidResponse
import com.seanproctor.onvifcamera.OnvifLogger
import com.seanproctor.onvifcamera.OnvifServiceUnavailable
import com.seanproctor.onvifcamera.OnvifUnauthorized
import com.seanproctor.onvifcamera.network.OnvifDiscoveryManager
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

class JavaIpCameraDataSource(
    clientFactory: CameraClientFactory,
    private val dispatcher: CoroutineDispatcher
) : IpCameraRepository, IpCameraDiscovery {
    internal val logger = Logger.withTag("JavaIpCameraDataSource")

    /**
     * Messages without a throwable are logged at debug level; those with a throwable are logged at
     * info level.
     */
    private val logListener = object : OnvifLogger {
        override fun debug(message: String) {
            logger.d { message }
        }

        override fun error(message: String, throwable: Throwable?) {
            logger.i(throwable) { message }
        }
    }

    /**
     * This must stay below logListener, because property initializers run in declaration order and
     * an earlier position would pass a listener that is not yet set.
     */
    private val cameraClient: OnvifDiscoveryManager = clientFactory.createClient(logListener)

    override fun getClient() = cameraClient

    override suspend fun discoverCamera(cameraSettings: IPCameraSettings): CameraUrlResult =
        withContext(dispatcher) {
            try {
                val device =
                    withTimeoutOrNull(10.seconds) {
                        FindMatchingCamera(this@JavaIpCameraDataSource, cameraSettings).find(this)
                    } ?: return@withContext CameraUrlResult.Failure("Camera address discovery timed out")
                // First address of the device that answers
                val urlString = device.addresses.firstOrNull { deviceServiceAddress ->
                    OnvifDevice.isReachableEndpoint(deviceServiceAddress)
                } ?: return@withContext CameraUrlResult.Failure("Camera has no reachable address")
                CameraUrlResult.Success(urlString)
            } catch (ex: IOException) {
                // Only IOException becomes a Failure here; every other exception, ONVIF errors
                // included, propagates to the caller of discoverCamera.
                logger.e(ex) { "discovery ended unexpectedly" }
                CameraUrlResult.Failure("Camera discovery ended unexpectedly")
            }
        }

    override fun observeCameras(): Flow<List<IpCameraProperties>> {
        // Created once per observeCameras call and shared by every collection of the returned
        // flow; entries are only added or replaced, never removed.
        val discoveredByAddress = mutableMapOf<String, IpCameraProperties>()
        // The catch swallows only IOException, which ends the flow without another emission; every
        // other error is rethrown to the collector. flowOn moves the discovery flow, the
        // properties mapping and the catch onto the dispatcher.
        return CameraPropertiesFlow(cameraClient.discoverDevices(), discoveredByAddress, this).catch { ex ->
            when (ex) {
                is IOException -> logger.e(ex) { "discovery ended unexpectedly" }
                else -> throw ex
            }
        }.flowOn(dispatcher)
    }

    override suspend fun addCamera(
        url: String,
        username: String?,
        password: String?
    ): CameraUrlResult = withContext(dispatcher) {
        try {
            logger.i { "Getting snapshot URL from: $url" }
            // Authentication, permission and service errors raised while connecting or listing
            // profiles skip the per-profile handler and reach the outer catch blocks, where
            // errorMessage maps them.
            OnvifDevice.requestDevice(url, username, password, logListener).let { device ->
                val profiles = device.getProfiles()
                // Best profile first; the first one that yields a snapshot URL wins
                val snapshotUrl = profiles.sortedWith(preferenceComparator.reversed())
                    .firstNotNullOfOrNull { profile ->
                        try {
                            // An OnvifInvalidResponse for one profile only skips that profile; any
                            // other exception ends the whole call through the outer handlers.
                            device.getSnapshotURI(profile)
                        } catch (e: OnvifInvalidResponse) {
                            logger.i { "No snapshot for profile ${profile.name ?: profile.token}: ${e.message}" }
                            null
                        }
                    }
                // Null when there are no profiles or every profile threw OnvifInvalidResponse.
                if (snapshotUrl == null) {
                    CameraUrlResult.Failure("Device does not have snapshot capability")
                } else {
                    CameraUrlResult.Success(snapshotUrl)
                }
            }
        } catch (e: IOException) {
            // This handler must come before the Exception handler; otherwise IOException would be
            // caught there and reported with the generic fallback text.
            logger.e(e) { "error getting snapshot URL" }
            CameraUrlResult.Failure("Error getting snapshot URL: ${e.localizedMessage}")
        } catch (e: Exception) {
            // Catching Exception also catches CancellationException; ensureActive rethrows when
            // this coroutine was cancelled, so cancellation still propagates instead of turning
            // into a Failure.
            currentCoroutineContext().ensureActive()
            logger.e(e) { "error getting snapshot URL" }
            // errorMessage returns null for unmapped types. For example, an IllegalStateException
            // with message "x" produces "Error getting snapshot URL: x".
            CameraUrlResult.Failure(errorMessage(e) ?: "Error getting snapshot URL: ${e.localizedMessage}")
        }
    }

    override suspend fun testCamera(
        url: String,
        username: String?,
        password: String?
    ): CameraUrlResult = withContext(dispatcher) {
        try {
            logger.i { "Getting stream URL from: $url" }
            OnvifDevice.requestDevice(url, username, password, logListener).let { device ->
                val profiles = device.getProfiles()
                // When selectStreamProfile yields null, streamUri stays null and the Failure below
                // is returned. Unlike addCamera, an OnvifInvalidResponse from getStreamURI is not
                // handled per profile: it ends the call and is reported as "Camera error: ...".
                val streamUri = selectStreamProfile(profiles)?.let { profile ->
                    logger.i {
                        "Streaming profile ${profile.name ?: profile.token} (${profile.encoding} " +
                            "${profile.width}x${profile.height}) of ${profiles.size}"
                    }
                    device.getStreamURI(profile)
                }
                streamUri?.let {
                    CameraUrlResult.Success(it)
                } ?: CameraUrlResult.Failure("Device does not have streaming capability")
            }
        } catch (e: IOException) {
            logger.e(e) { "error getting stream URL" }
            CameraUrlResult.Failure("Error getting stream URL: ${e.localizedMessage}")
        } catch (e: Exception) {
            // Catching Exception also catches CancellationException; ensureActive rethrows when
            // cancelled, so cancellation is not reported as a Failure.
            currentCoroutineContext().ensureActive()
            logger.e(e) { "error getting stream URL" }
            CameraUrlResult.Failure(errorMessage(e) ?: "Error getting stream URL: ${e.localizedMessage}")
        }
    }

    /**
     * Returning null tells each caller to use its own fallback text. Only OnvifInvalidResponse
     * passes the library's message through to the user.
     */
    private fun errorMessage(exception: Exception): String? = when (exception) {
        is OnvifUnauthorized -> "Camera rejected the username or password"
        is OnvifForbidden -> "Camera does not allow this user to view video"
        is OnvifServiceUnavailable -> "Camera does not offer an ONVIF media service"
        is OnvifInvalidResponse -> "Camera error: ${exception.message}"
        else -> null
    }
}
