package com.dortano.core.model

/** Progress of a leads (online reporting) request: not started, running, or done with its [Loaded.result]. */
sealed interface LeadLoadState {
    class Idle : LeadLoadState
    class Loading : LeadLoadState
    data class Loaded(val result: String?) : LeadLoadState
}
