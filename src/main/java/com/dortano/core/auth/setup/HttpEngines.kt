package com.dortano.core.auth.setup

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

object HttpEngines {
    /**
     * Create the default HTTP engine.
     *
     * @return OkHttp based engine
     */
    fun createEngine(): HttpClientEngine {
        // Each call returns a new engine, which the caller must close.
        return OkHttp.create()
    }
}
