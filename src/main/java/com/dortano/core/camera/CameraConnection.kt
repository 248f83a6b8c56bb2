package com.dortano.core.camera

import co.touchlab.kermit.Severity
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLParameter
import java.util.concurrent.CancellationException

/**
 * A camera connection with the means to interact with a physical camera.
 * Handles the underlying network communication, stripping away much
 * of the low level details.
 */
class CameraConnection(
    private val streamUrl: String?,
    val snapshotUrl: String?,
    private val username: String?,
    private val password: String?,
) : CameraSource, AutoCloseable {

    private val logger = co.touchlab.kermit.Logger.withTag("CameraConnected")

    /**
     * Each connection owns its own client, configured with this connection's credentials, and
     * close releases it.
     */
    private val client = HttpClient { configureClient(this@CameraConnection, this) }

    /**
     * Fetch a snapshot from the camera.
     * @return The bytes of the snapshot on success, or an error describing the failure
     */
    override suspend fun fetchSnapshot(): CameraResult =
        try {
            // A null snapshot URL returns an Error without any network call.
            snapshotUrl?.let {
                val urlWithCredentials = insertCredentialsIntoUrl(it)
                val response = client.request(urlWithCredentials) {
                    method = HttpMethod.Get
                }
                // Only 2xx responses become Success. Any other status, including a 401 that
                // survived the auth retry, becomes an Error.
                when (response.status.value) {
                    in 200..299 -> CameraResult.Success(response.bodyAsBytes())
                    else -> CameraResult.Error("Problem getting snapshot. HTTP status: ${response.status}")
                }
            } ?: CameraResult.Error("No snapshot URL available")
        } catch (e: Exception) {
            if (e !is CancellationException) {
                CameraResult.Error("Problem getting snapshot: ${e.message}")
            } else {
                // CancellationException must be rethrown to allow
                // the caller to handle any cancellation.
                throw e
            }
        }

    /**
     * Create a URL for the camera live stream with credentials as URL encoded parameters.
     */
    fun buildStreamUrl(): String? {
        return streamUrl?.let {
            val urlWithCredentials = insertCredentialsIntoUrl(it)
            // The credentials are also set as the URL's userinfo, so a stream URL without
            // placeholders still carries them.
            val urlBuilder = URLBuilder(urlWithCredentials)
            urlBuilder.user = username
            urlBuilder.password = password
            urlBuilder.buildString()
        }
    }

    /**
     * Replace the placeholders in the config's URL with encoded credentials.
     */
    private fun insertCredentialsIntoUrl(url: String): String {
        // Credentials are URL-parameter encoded, so "p&w" becomes "p%26w" and cannot split the
        // query. Placeholder matching ignores case, and a null credential turns into an empty
        // string.
        val urlWithUser = url.replace(
            "{username}",
            username?.encodeURLParameter() ?: "",
            ignoreCase = true,
        )
        return urlWithUser.replace(
            "{password}",
            password?.encodeURLParameter() ?: "",
            ignoreCase = true,
        )
    }

    companion object {
        private fun configureClient(connection: CameraConnection, config: HttpClientConfig<*>) {
            config.install(Logging) {
                configureLogging(connection, this)
            }

            // Detect the authentication scheme from the camera's 401 challenge.
            if (connection.username != null && connection.password != null) {
                installCameraAuth(config, connection.username, connection.password)
            }
        }

        private fun configureLogging(
            connection: CameraConnection,
            config: LoggingConfig,
        ) {
            config.logger = object : Logger {
                override fun log(message: String) {
                    val l = connection.logger
                    // The severity check skips processing debug messages that the logger would
                    // discard anyway.
                    if (l.config.minSeverity <= Severity.Debug) {
                        l.processLog(Severity.Debug, l.tag, null, message)
                    }
                }
            }
        }
    }

    override fun close() {
        client.close()
    }

    // The password is masked so it never ends up in logs.
    override fun toString(): String =
        "CameraConnected(streamUrl=$streamUrl, snapshotUrl=$snapshotUrl, username=$username, password=" +
            (if (password == null) "null" else "***") + ")"

    /**
     * This hashes the same four fields that equals compares, so equal connections hash alike. The
     * client takes no part.
     */
    override fun hashCode(): Int {
        var result = streamUrl?.hashCode() ?: 0
        result = result * 31 + (snapshotUrl?.hashCode() ?: 0)
        result = result * 31 + (username?.hashCode() ?: 0)
        result = result * 31 + (password?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraConnection) return false
        if (streamUrl != other.streamUrl) return false
        if (snapshotUrl != other.snapshotUrl) return false
        if (username != other.username) return false
        if (password != other.password) return false
        return true
    }
}
