/*
 * Drives the login screen: each action launches a coroutine on the inherited scope and reports
 * through three state flows, one each for the loaded account, user-facing text and held
 * credentials. Successful sign-in and goOnline both end in restoreSession, which fetches
 * credentials from the auth repository, stores them and loads the account. goOffline skips the
 * auth repository and uses credentials already held, which init reads from the credential store.
 * signOut clears those credentials in both places.
 */
package com.dortano.core.navigation.login

import com.dortano.core.auth.AuthRepository
import com.dortano.core.auth.SignInResult
import com.dortano.core.storage.CredentialStore
import com.dortano.core.data.AccountRepository
import com.dortano.core.data.OfflineMode
import com.dortano.core.model.Credentials
import com.dortano.core.navigation.shared.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository,
    private val credentialStore: CredentialStore,
    private val offlineMode: OfflineMode,
) : BaseViewModel() {

    // Auth state passed straight through from the repository
    val status = authRepository.sessionStatus

    // Loaded account — set by restoreSession() and goOffline()
    private val _loggedIn = MutableStateFlow<LoggedInEvent?>(null)
    /**
     * Keeps its last event until clearLoggedIn sets it back to null, so a new collector of this
     * StateFlow receives that same event again.
     */
    val loggedIn: StateFlow<LoggedInEvent?> = _loggedIn

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    private val _credentials = MutableStateFlow<Credentials?>(null)
    val credentials: StateFlow<Credentials?> = _credentials

    init {
        scope.launch {
            // Only a non-null stored value is copied in; with nothing stored, credentials stays
            // null and goOffline will throw.
            credentialStore.load()?.also {  _credentials.value = it }
        }
    }

    fun signIn(email: String, password: String) {
        // Cleared before launching so an earlier message is gone while the request runs.
        _message.value = null
        scope.launch {
            when (val result = authRepository.signIn(email, password)) {
                is SignInResult.Success -> {
                    _message.value = null
                    restoreSession()
                }
                is SignInResult.Failure -> {
                    _message.value = "Login failed: ${result.reason}"
                }
            }
        }
    }

    fun goOffline() {
        // Throws IllegalStateException when no credentials are held, including when called before
        // the init load has finished.
        val cred = checkNotNull(_credentials.value) { "Cannot go offline without stored credentials" }
        offlineMode.enter()

        scope.launch {
            val accountResult = accountRepository.getAccount(cred.accountId)

            val account = accountResult.account
            if (account != null) {
                _loggedIn.value = LoggedInEvent(cred.userId, account)
            } else {
                _message.value =
                    "Login succeeded, but account info was not cached and the download failed. Try again, and if the issue persists, please contact support."
            }
        }
    }

    fun goOnline() {
        offlineMode.exit()
        scope.launch {
            restoreSession()
        }
    }

    // Fetches the signed-in credentials, stores them and loads the account
    private suspend fun restoreSession() {
        val cred = authRepository.currentCredentials()
        if (cred == null) {
            _message.value = "Login succeeded, but failed to get credentials"
            return
        }

        // Saved before the account lookup, so the credentials stay stored for a later goOffline
        // even if that lookup fails.
        credentialStore.save(cred)
        _credentials.value = cred

        val accountResult = accountRepository.getAccount(cred.accountId)
        val account = accountResult.account
        if (account != null) {
            _loggedIn.value = LoggedInEvent(cred.userId, account)
        } else {
            _message.value =
                "Login succeeded, but account info was not cached and the download failed. Try again, and if the issue persists, please contact support."
        }
    }

    fun sendPasswordReset(email: String) {
        scope.launch {
            // Only the message changes here, chosen by the repository's Boolean result.
            if (authRepository.sendPasswordResetEmail(email)) {
                _message.value = "Password reset email sent"
            } else {
                _message.value = "Error requesting password reset"
            }
        }
    }

    fun signOut() {
        _message.value = null
        scope.launch {
           // A failed sign-out only sets the message; the stored and in-memory credentials are
           // cleared either way.
           if (!authRepository.signOut()) {
               _message.value = "Logout failed"
           }
           credentialStore.clear()
           _credentials.value = null
        }
    }

    fun clearLoggedIn() {
        // Only restoreSession and goOffline set it again.
        _loggedIn.value = null
    }
}
