/*
 * Adds a Ktor client plugin that answers a 401 Unauthorized response by sending the request a
 * second time with credentials. The Send hook proceeds with the request and parses every
 * WWW-Authenticate challenge. It then copies the request, adds a Digest or Basic Authorization
 * header, and sends the copy. Username and password are fixed at install time, and the Digest
 * provider and Basic header value are shared by every call.
 */
package com.dortano.core.camera

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.auth.providers.DigestAuthCredentials
import io.ktor.client.plugins.auth.providers.DigestAuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.auth.parseAuthorizationHeaders
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Authentication plugin for IP cameras.
 *
 * When a request is answered with 401 Unauthorized, the request is sent once more
 * with Digest credentials, or with Basic credentials if only Basic is offered.
 */
internal fun installCameraAuth(config: HttpClientConfig<*>, username: String, password: String) {
    config.install(createCameraAuthPlugin(username, password))
}

private fun createCameraAuthPlugin(username: String, password: String) =
    createClientPlugin("CameraAuth") {
        configureCameraAuth(username, password, this)
    }

@OptIn(io.ktor.utils.io.InternalAPI::class)
private fun configureCameraAuth(
    username: String,
    password: String,
    builder: ClientPluginBuilder<Unit>,
) {
    val digestAuthProvider = DigestAuthProvider(
        credentials = { DigestAuthCredentials(username, password) },
    )

    // Built once from username:password in Base64, so for example "a:b" gives "Basic YTpi".
    @OptIn(ExperimentalEncodingApi::class)
    val basicHeaderValue = "Basic ${Base64.encode("$username:$password".encodeToByteArray())}"

    builder.on(Send) { request ->
        val originalCall = proceed(request)

        if (originalCall.response.status != HttpStatusCode.Unauthorized) {
            return@on originalCall
        }

        // Several headers may each carry challenges, so all are flattened into one list. Having no
        // header gives an empty list, which falls to the else branch.
        val authHeaders = originalCall.response.headers.getAll(HttpHeaders.WWWAuthenticate)
            .orEmpty()
            .flatMap { parseAuthorizationHeaders(it) }

        val retryRequestBuilder = HttpRequestBuilder().takeFromWithExecutionContext(request)

        when {
            // Digest wins when both schemes are offered. If the provider rejects every challenge,
            // the original 401 is returned with no fallback to Basic.
            authHeaders.any { it.authScheme.equals("Digest", ignoreCase = true) } -> {
                val digestAuthHeader = authHeaders.firstOrNull {
                    digestAuthProvider.isApplicable(it)
                } ?: return@on originalCall

                digestAuthProvider.addRequestHeaders(retryRequestBuilder, digestAuthHeader)
            }

            authHeaders.any { it.authScheme.equals("Basic", ignoreCase = true) } -> {
                retryRequestBuilder.headers[HttpHeaders.Authorization] = basicHeaderValue
            }

            else -> return@on originalCall
        }

        // The retry's response is returned whatever its status, so a second 401 reaches the
        // caller.
        proceed(retryRequestBuilder)
    }
}
