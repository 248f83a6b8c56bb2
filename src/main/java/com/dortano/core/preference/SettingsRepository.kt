/*
 * Stores app preferences (printer names, camera ids per purpose, user and account ids, scale
 * connection settings and an auto-picture flag) in a FlowSettings store, switching every call onto
 * the injected dispatcher. Values are written as strings or ints under fixed keys. Readers turn
 * them back into typed models and return null when an entry is missing or cannot be parsed.
 * Credentials are written and cleared as a pair. A scale config is only built when hostname, port
 * and protocol are all present.
 */
package com.dortano.core.preference

import com.dortano.core.common.util.UuidParser
import com.dortano.core.model.AccountId
import com.dortano.core.model.CameraId
import com.dortano.core.model.CameraPurpose
import com.dortano.core.model.Credentials
import com.dortano.core.model.ScaleConfig
import com.dortano.core.model.ScaleProtocol
import com.dortano.core.model.UserId
import com.russhwolf.settings.coroutines.FlowSettings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * [PreferenceRepository] implementation backed by a key-value
 * store. All operations are dispatched onto [dispatcher].
 */
class SettingsRepository(
    private val store: FlowSettings,
    private val dispatcher: CoroutineDispatcher,
) : PreferenceRepository {
    /**
     * Returns null when the key has no entry, and applies no conversion to the stored text.
     */
    override suspend fun getString(key: String): String? = withContext(dispatcher) { store.getStringOrNull(key) }

    suspend fun putValue(
        key: String,
        value: String,
    ) =
        withContext(dispatcher) {
            store.putString(key, value)
        }

    // --- CameraPurpose reads ---
    override suspend fun getCameraId(purpose: CameraPurpose): CameraId? =
        withContext(dispatcher) {
            // The key comes from the purpose, so each CameraPurpose reads its own entry. A missing
            // entry returns null before any decoding.
            val value = store.getStringOrNull(purpose.key) ?: return@withContext null
            try {
                // The stored text is expected to be JSON for a CameraId. Text that fails to decode
                // gives null instead of an exception.
                Json.decodeFromString(CameraId.serializer(), value)
            } catch (_: SerializationException) {
                null
            }
        }

    override suspend fun getReceiptPrinter(): String? = withContext(dispatcher) { store.getStringOrNull("printer") }

    override suspend fun getLabelPrinter(): String? =
        withContext(dispatcher) {
            store.getStringOrNull("label_printer")
        }

    override suspend fun getDocumentPrinter(): String? =
        withContext(dispatcher) {
            store.getStringOrNull("bol_printer")
        }

    override suspend fun getUserId(): UserId? =
        withContext(dispatcher) {
            // A stored value that UuidParser cannot parse gives null, the same result as an absent
            // entry.
            store.getStringOrNull("user_id")?.let { UuidParser.parseOrNull(it) }?.let { UserId(it) }
        }

    override suspend fun getAccountId(): AccountId? =
        withContext(dispatcher) {
            store.getStringOrNull("account_id")?.let { UuidParser.parseOrNull(it) }?.let { AccountId(it) }
        }

    override suspend fun clearCredentials() =
        withContext(dispatcher) {
            // Both ids are removed together, so getUserId and getAccountId then both return null.
            store.remove("user_id")
            store.remove("account_id")
        }

    override suspend fun saveCredentials(credentials: Credentials) =
        withContext(dispatcher) {
            // Both ids are stored as their toString text, which getUserId and
            // getAccountId parse back with UuidParser.
            store.putString("user_id", credentials.userId.toString())
            store.putString("account_id", credentials.accountId.toString())
        }

    override suspend fun setScalePort(port: Int?) =
        withContext(dispatcher) {
            // Null removes the entry. Otherwise the Int is stored under
            // "scale_port", the key getScaleConfig and getScalePort read back as the port.
            if (port == null) store.remove("scale_port") else store.putInt("scale_port", port)
        }

    override suspend fun isAutoPictureEnabled() =
        withContext(dispatcher) {
            // An absent entry reads as false.
            store.getBoolean("auto_picture", false)
        }

    override suspend fun getScaleConfig(): ScaleConfig? =
        withContext(dispatcher) {
            try {
                // If any one of the three entries is missing, the result is null, so a config
                // needs all of them set.
                val hostname = store.getStringOrNull("scale_hostname") ?: return@withContext null
                val port = store.getIntOrNull("scale_port") ?: return@withContext null
                val protocolStr = store.getStringOrNull("scale_protocol") ?: return@withContext null
                // valueOf throws IllegalArgumentException for text that names no ScaleProtocol
                // constant, and the catch below turns that into a null config.
                val protocol = ScaleProtocol.valueOf(protocolStr)
                ScaleConfig(hostname, port, protocol)
            } catch (_: IllegalArgumentException) {
                null
            }
        }

    /**
     * Returns the "scale_port" entry. If that throws ClassCastException, the entry is removed
     * and null is returned.
     */
    override suspend fun getScalePort(): Int? =
        withContext(dispatcher) {
            try {
                return@withContext store.getIntOrNull("scale_port")
            } catch (_: ClassCastException) {
                // Stored value is not an Int. Discard it.
            }
            // This is reached only after the ClassCastException. Removing the bad entry means
            // later reads return null without throwing.
            store.remove("scale_port")
            null
        }
}
