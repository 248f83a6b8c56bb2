package com.dortano.core.auth

/** Outcome of [AuthRepository.signIn]; [Failure.reason] is the server's description. */
sealed interface SignInResult {
    data object Success : SignInResult
    data class Failure(val reason: String) : SignInResult
}
