package com.dortano.core.model

/** Outcome of a server call: its [Success] data, the server's [Failure] text, or no connection. */
sealed interface ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>
    data class Failure(val error: String) : ApiResult<Nothing>
    data object NetworkError : ApiResult<Nothing>
}
