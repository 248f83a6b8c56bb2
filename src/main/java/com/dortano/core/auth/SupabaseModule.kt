/*
 * Builds one Supabase client with the Auth, Postgrest, Realtime, Functions and Storage plugins,
 * and exposes its Auth plugin to createAuthRepository. createSupabaseClient opens the session
 * DataStore once and hands it to configureAuth. There the same store backs both the user session
 * and the PKCE code verifier, under keys derived from the Supabase URL. The private configure
 * functions each adjust one builder inside the client's configuration lambda, so they run while
 * the client is being created.
 */
package com.dortano.core.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.dortano.core.auth.setup.AuthSetup
import com.dortano.core.auth.setup.HttpEngines
import com.dortano.core.auth.setup.SessionDataStores
import com.dortano.core.session.store.CodeVerifierStore
import com.dortano.core.session.store.UserSessionStore
import com.dortano.core.common.AppContext
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.AuthConfig
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.logging.LogLevel
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.compression.ContentEncodingConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Builds the auth stack for [config]: one Supabase client whose session is kept in
 * `<config.dataDirectory()>/session.preferences_pb`. Call it once per process.
 */
fun createAuthRepository(config: AppContext): AuthRepository =
    SupabaseAuthRepository(
        SupabaseAuthBackend(SupabaseModule.createAuthClient(SupabaseModule.createSupabaseClient(config))),
        config,
    )

internal object SupabaseModule {

    fun createSupabaseClient(
        config: AppContext
    ): SupabaseClient {
        // Created once, before the builder lambda, so the session store and the code verifier
        // store below share a single DataStore.
        val store = SessionDataStores.createSessionDataStore(config)

        return createSupabaseClient(
            supabaseUrl = config.supabaseUrl,
            supabaseKey = config.supabaseKey
        ) {
            httpEngine = HttpEngines.createEngine()
            defaultSerializer = KotlinXSerializer(
                Json { configureJson(this) }
            )

            // Debug builds log at DEBUG; all other builds log at INFO.
            defaultLogLevel = when {
                config.isDebug -> LogLevel.DEBUG
                else -> LogLevel.INFO
            }

            httpConfig { configureHttpClient(this) }

            install(Auth) {
                configureAuth(config, store, this)
            }

            install(Postgrest) {
                configurePostgrest(this)
            }

            install(Realtime) {
                configureRealtime(this)
            }

            install(Functions) {
                configureFunctions(this)
            }

            install(Storage) {
                configureStorage(this)
            }
        }
    }

    fun createAuthClient(supabaseClient: SupabaseClient): Auth = supabaseClient.auth

    private fun configureHttpClient(config: HttpClientConfig<*>) {
        config.install(ContentEncoding) {
            configureEncoding(this)
        }
    }

    private fun configureJson(builder: JsonBuilder) {
        // Lets responses carry fields that the serialized models do not declare without failing to
        // decode.
        builder.ignoreUnknownKeys = true
    }

    private fun configureEncoding(config: ContentEncodingConfig) {
        // Registers gzip and deflate, so requests advertise them in Accept-Encoding and compressed
        // responses are decoded.
        config.gzip()
        config.deflate()
    }

    private fun configureAuth(
        config: AppContext,
        store: DataStore<Preferences>,
        builder: AuthConfig
    ) {
        // The PKCE flow needs a code verifier kept between starting and completing a redirect
        // sign-in, hence the codeVerifierCache set below.
        builder.flowType = FlowType.PKCE
        AuthSetup.install(builder)
        // Restores a saved session from the sessionManager when Auth starts.
        builder.autoLoadFromStorage = true

        // For example, api.example/ loses its trailing slash and then has the dot replaced, giving
        // the key sb-session-api-example. Pointing the app at a different URL therefore reads a
        // different stored session.
        val sanitizedSupabaseUrl = KeySanitizer.toKey(config.supabaseUrl)

        builder.sessionManager = UserSessionStore(
            dataStore = store,
            key = "sb-session-$sanitizedSupabaseUrl"
        )

        builder.codeVerifierCache = CodeVerifierStore(
            dataStore = store,
            key = "sb-code-verifier-$sanitizedSupabaseUrl"
        )
    }

    private fun configurePostgrest(builder: Postgrest.Config) {
        // requireValidSession, set here and in the three functions below, makes requests from
        // these plugins require a valid user session.
        builder.requireValidSession = true
    }

    private fun configureRealtime(builder: Realtime.Config) {
        builder.requireValidSession = true
    }

    private fun configureFunctions(builder: Functions.Config) {
        builder.requireValidSession = true
    }

    private fun configureStorage(builder: Storage.Config) {
        builder.requireValidSession = true
    }
}
