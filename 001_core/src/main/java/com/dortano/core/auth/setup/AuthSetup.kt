package com.dortano.core.auth.setup

import io.github.jan.supabase.auth.T
import io.github.jan.supabase.auth.f

/**
 * Apply the shared configuration block to the given builder.
 *
 * @param builder Builder to configure
 */
fun install(builder: f) {
    // Every builder passed here receives the same options from configure.
    builder.a {
        configure(it)
    }
}

/**
 * Configuration applied by [install].
 *
 * @param options Options passed to the configuration block
 */
private fun configure(options: T) {
    options.a("Scrap Golem")
}
