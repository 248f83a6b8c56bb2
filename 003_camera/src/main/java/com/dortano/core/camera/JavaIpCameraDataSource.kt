package com.dortano.core.camera

import co.touchlab.kermit.Logger
import com.seanproctor.onvifcamera.a.g
import com.seanproctor.onvifcamera.c
import com.seanproctor.onvifcamera.f
import com.seanproctor.onvifcamera.r
import com.seanproctor.onvifcamera.s
import com.seanproctor.onvifcamera.t
import com.seanproctor.onvifcamera.v
import com.seanproctor.onvifcamera.w
import com.seanproctor.onvifcamera.x
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

class JavaIpCameraDataSource(
    sourceFactory: CameraClientFactory,
    private val dispatcher: CoroutineDispatcher
) : IpCameraRepository {
    private val logger = Logger.withTag("JavaIpCameraDataSource")

    /**
     * Messages without a throwable are logged at debug level; those with a throwable are logged at
     * info level.
     */
    private val logListener = object : v {
        override fun a(message: String) {
            logger.d { message }
        }

        override fun a(message: String, throwable: Throwable?) {
            logger.i(throwable) { message }
        }
    }

    private val cameraClient: g = sourceFactory.createClient(logListener)

    override suspend fun discoverCamera(cameraSettings: IPCameraSettings): CameraResult =
        withContext(dispatcher) {
            try {
                val deviceAddress =
                    withTimeoutOrNull(10.seconds) {
                        c.a(cameraSettings)
                    } ?: return@withContext CameraResult.Failure("Camera address discovery timed out")
                // First address of the device that answers
                val urlString = deviceAddress.b().firstOrNull { deviceServiceAddress ->
                    f.a.a(deviceServiceAddress)
                } ?: return@withContext CameraResult.Failure("Camera has no reachable address")
                CameraResult.Success(urlString)
            } catch (ex: IOException) {
                logger.e(ex) { "discovery ended unexpectedly" }
                CameraResult.Failure("Camera discovery ended unexpectedly")
            }
        }

    override fun observeCameras(): Flow<List<IpCameraProperties>> {
        // Created once per observeCameras call and shared by every collection of the returned
        // flow; entries are only added or replaced, never removed.
        val cameraFlow = mutableMapOf<String, IpCameraProperties>()
        return cameraClient.a().map { device ->
            val properties = IpCameraProperties(device)
            // Keyed by address, so a device that is seen again replaces its earlier entry instead
            // of adding a duplicate.
            cameraFlow[properties.address] = properties
            // Emits a copy, so later updates to the map do not change lists already emitted.
            cameraFlow.values.toList()
        }.catch { ex ->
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
    ): CameraResult = withContext(dispatcher) {
        try {
            logger.i { "Getting snapshot URL from: $url" }
            // use closes the device on every exit path, including exceptions.
            f.a.a(url, username, password, logListener).use { device ->
                val profiles = device.a()
                // Best profile first; the first one that yields a snapshot URL wins
                val snapshotUrl = profiles.sortedWith(profileComparator().reversed())
                    .firstNotNullOfOrNull { profile ->
                        try {
                            // An s for one profile only skips that profile; any other exception
                            // ends the whole call through the outer handlers.
                            device.b(profile)
                        } catch (e: s) {
                            logger.i { "No snapshot for profile ${profile.b() ?: profile.a()}: ${e.message}" }
                            null
                        }
                    }
                // Null when there are no profiles or every profile threw s.
                if (snapshotUrl == null) {
                    CameraResult.Failure("Device does not have snapshot capability")
                } else {
                    CameraResult.Success(snapshotUrl)
                }
            }
        } catch (e: r) {
            logger.e(e) { "error getting snapshot URL" }
            CameraResult.Failure(errorMessage(e))
        } catch (e: IOException) {
            logger.e(e) { "error getting snapshot URL" }
            CameraResult.Failure("Error getting snapshot URL: ${e.localizedMessage}")
        } catch (e: Exception) {
            // Catching Exception also catches CancellationException; ensureActive rethrows when
            // this coroutine was cancelled, so cancellation still propagates instead of turning
            // into a Failure.
            currentCoroutineContext().ensureActive()
            logger.e(e) { "error getting snapshot URL" }
            CameraResult.Failure("Error getting snapshot URL: ${e.localizedMessage}")
        }
    }

    override suspend fun testCamera(
        url: String,
        username: String?,
        password: String?
    ): CameraResult = withContext(dispatcher) {
        try {
            logger.i { "Getting stream URL from: $url" }
            f.a.a(url, username, password, logListener).use { device ->
                val uris = device.a()
                val addedUri = selectStreamProfile(uris)?.let { profile ->
                    logger.i {
                        "Streaming profile ${profile.b() ?: profile.a()} (${profile.c()} " +
                            "${profile.d()}x${profile.e()}) of ${uris.size}"
                    }
                    device.a(profile)
                }
                addedUri?.let {
                    CameraResult.Success(it)
                } ?: CameraResult.Failure("Device does not have streaming capability")
            }
        } catch (e: r) {
            logger.e(e) { "error getting stream URL" }
            CameraResult.Failure(errorMessage(e))
        } catch (e: IOException) {
            logger.e(e) { "error getting stream URL" }
            CameraResult.Failure("Error getting stream URL: ${e.localizedMessage}")
        } catch (e: Exception) {
            // Catching Exception also catches CancellationException; ensureActive rethrows when
            // cancelled, so cancellation is not reported as a Failure.
            currentCoroutineContext().ensureActive()
            logger.e(e) { "error getting stream URL" }
            CameraResult.Failure("Error getting stream URL: ${e.localizedMessage}")
        }
    }

    private fun errorMessage(exception: r): String = when (exception) {
        is x -> "Camera rejected the username or password"
        is t -> "Camera does not allow this user to view video"
        is w -> "Camera does not offer an ONVIF media service"
        else -> "Camera error: ${exception.message}"
    }
}
