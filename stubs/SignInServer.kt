// Stand-in for the Supabase auth (GoTrue) server: answers the four routes supabase-kt calls for
// email sign-in (password grant, refresh grant, recover, logout) on 127.0.0.1, for the users it
// is given. Access tokens are HS256 JWTs signed with [secret] whose app_metadata carries the
// user's account_id, user_id and subscription_status.
package com.dortano.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class SignInServer(
    private val users: List<User>,
    private val tokenLifetimeSeconds: Long = 3600,
    private val secret: String = UUID.randomUUID().toString(),
    port: Int = 0,
) : AutoCloseable {
    data class User(
        val email: String,
        val password: String,
        val accountId: String,
        val userId: String,
        val subscriptionStatus: String,
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    /** Live refresh tokens -> their user and session; a refresh grant replaces its token. */
    private val refreshTokens = ConcurrentHashMap<String, Pair<User, String>>()

    /** Emails a password reset was requested for, in order. */
    val resetRequests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/auth/v1/token") { handle(it, ::token) }
        server.createContext("/auth/v1/recover") { handle(it, ::recover) }
        server.createContext("/auth/v1/logout") { handle(it, ::logout) }
        server.start()
    }

    override fun close() = server.stop(0)

    private class Reply(val status: Int, val body: String?)

    private fun handle(exchange: HttpExchange, route: (HttpExchange, JsonObject) -> Reply) {
        val text = exchange.requestBody.readBytes().decodeToString()
        val reply = if (exchange.requestMethod != "POST") {
            error(405, "method_not_allowed", "Only POST is served")
        } else {
            route(exchange, if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject)
        }
        val bytes = reply.body?.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun error(status: Int, code: String, msg: String) =
        Reply(status, buildJsonObject { put("code", status); put("error_code", code); put("msg", msg) }.toString())

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.content

    private fun token(exchange: HttpExchange, body: JsonObject): Reply {
        val (user, sessionId) = when (exchange.requestURI.query?.substringAfter("grant_type=")?.substringBefore('&')) {
            "password" -> users.firstOrNull { it.email == body.string("email") && it.password == body.string("password") }
                ?.let { it to UUID.randomUUID().toString() }
                ?: return error(400, "invalid_credentials", "Invalid login credentials")
            "refresh_token" -> body.string("refresh_token")?.let { refreshTokens.remove(it) }
                ?: return error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            else -> return error(400, "validation_failed", "Unsupported grant type")
        }
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens[refreshToken] = user to sessionId
        val appMetadata = buildJsonObject {
            put("account_id", user.accountId)
            put("user_id", user.userId)
            put("subscription_status", user.subscriptionStatus)
        }
        val now = System.currentTimeMillis() / 1000
        // Unlike GoTrue's tokens, these claims carry no aal, amr, phone or user_metadata.
        val claims = buildJsonObject {
            put("sub", user.userId)
            put("email", user.email)
            put("aud", "authenticated")
            put("role", "authenticated")
            put("session_id", sessionId)
            put("iat", now)
            put("exp", now + tokenLifetimeSeconds)
            put("app_metadata", appMetadata)
        }
        return Reply(200, buildJsonObject {
            put("access_token", sign(claims))
            put("token_type", "bearer")
            put("expires_in", tokenLifetimeSeconds)
            put("refresh_token", refreshToken)
            putJsonObject("user") {
                put("id", user.userId)
                put("aud", "authenticated")
                put("email", user.email)
                put("app_metadata", appMetadata)
            }
        }.toString())
    }

    private fun recover(exchange: HttpExchange, body: JsonObject): Reply {
        val email = body.string("email")?.takeIf { it.isNotBlank() }
            ?: return error(422, "validation_failed", "Password recovery requires an email")
        // Like GoTrue, an unknown address gets the same reply, and only a known one gets mail.
        if (users.any { it.email == email }) resetRequests += email
        return Reply(200, "{}")
    }

    private fun logout(exchange: HttpExchange, body: JsonObject): Reply {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val claims = token?.let(::verify) ?: return error(401, "bad_jwt", "invalid JWT")
        // scope=local ends only this token's session.
        val sessionId = claims.string("session_id")
        // The scope query is never read, so every logout ends only this session. GoTrue's global
        // scope, its default, ends all of the user's sessions.
        refreshTokens.entries.removeIf { it.value.second == sessionId }
        return Reply(204, null)
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun hmac(data: String) =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.encodeToByteArray(), "HmacSHA256")) }
            .doFinal(data.encodeToByteArray())

    private fun sign(claims: JsonObject): String {
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".encodeToByteArray()) + "." + b64(claims.toString().encodeToByteArray())
        return unsigned + "." + b64(hmac(unsigned))
    }

    /** The claims of a token this server signed and that has not expired, else null. */
    private fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || b64(hmac(parts[0] + "." + parts[1])) != parts[2]) return null
        val claims = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        val exp = claims.string("exp")?.toLongOrNull() ?: return null
        return claims.takeIf { exp > System.currentTimeMillis() / 1000 }
    }
}
