package com.dortano.core.auth.setup

import io.github.jan.supabase.auth.AuthConfig
import io.github.jan.supabase.auth.HttpCallbackConfig

object AuthSetup {
    /**
     * Apply the shared configuration block to the given builder.
     *
     * @param builder Builder to configure
     */
    fun install(builder: AuthConfig) {
        // Every builder passed here receives the same options from configure.
        builder.httpCallbackConfig {
            configure(this)
        }
    }

    /**
     * Configuration applied by [install].
     *
     * @param options Options passed to the configuration block
     */
    private fun configure(options: HttpCallbackConfig) {
        options.htmlTitle = "Scrap Golem"
    }
}
