/*
 * Backs a settings form for one account by copying the account's stored values into form strings.
 * The UI replaces the whole form on each edit, and saving converts the strings back into typed
 * values for the repository. Form state and the user message are each held in a private mutable
 * flow and exposed read-only. The confirmation message stays set until clearMessage runs.
 */
package com.dortano.core.navigation.settings

import com.dortano.core.data.AccountRepository
import com.dortano.core.data.util.DecimalFormatting
import com.dortano.core.data.util.DecimalParsing
import com.dortano.core.model.Account
import com.dortano.core.model.Address
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.UserMessages
import com.dortano.core.navigation.shared.WithOkMessage
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.settingsSaved
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class SettingsViewModel(
    private val repo: AccountRepository,
    private val account: Account,
    private val accountUser: UUID
) : BaseViewModel() {
    private val _formData: MutableStateFlow<SettingsFormData> = MutableStateFlow(SettingsFormData())
    val formData = _formData.asStateFlow()

    private val _messageToUser: MutableStateFlow<WithOkMessage?> = MutableStateFlow(null)
    val messageToUser = _messageToUser.asStateFlow()

    init {
        // Pre-fill the form with the account's current data
        scope.launch {
            // Null account values become empty strings so each text field starts filled, and the
            // store id is shown as its decimal text, so 42 becomes "42".
            _formData.value = SettingsFormData(
                name = account.name,
                address1 = account.address.address1 ?: "",
                address2 = account.address.address2 ?: "",
                town = account.address.town ?: "",
                region = account.address.region ?: "",
                postcode = account.address.postcode ?: "",
                country = account.address.country ?: "",
                phoneNumber = account.phoneNumber ?: "",
                email = account.email ?: "",
                roundingInterval = account.roundingInterval?.let { DecimalFormatting.format(it, null) } ?: "",
                signatureMessage = account.signatureMessage ?: "",
                leadsUsername = account.leadsUsername ?: "",
                leadsPassword = account.leadsPassword ?: "",
                leadsStoreId = account.leadsStoreId?.toString() ?: "",
                leadsAutoSubmit = account.leadsAutoSubmit,
            )
        }
    }

    /**
     * The whole form is replaced rather than patched, so callers must pass a full copy with their
     * change applied.
     */
    fun setFormData(settings: SettingsFormData) {
        _formData.value = settings
    }

    fun saveSettings() {
        scope.launch {
            // The form is read when the coroutine runs, so edits made through setFormData before
            // then are included in what is saved.
            val settings = _formData.value
            // Address parts are passed on as typed, so a cleared field goes to the repository as
            // an empty string rather than null.
            val address = Address(
                address1 = settings.address1,
                address2 = settings.address2,
                town = settings.town,
                region = settings.region,
                postcode = settings.postcode,
                country = settings.country,
            )
            val roundingBd = DecimalParsing.parse(settings.roundingInterval)
            // Blank leads credentials become null. The store id also becomes null when it is not a
            // whole number, so "12a" and "" both give null.
            val leadsUsername = settings.leadsUsername?.takeIf { it.isNotBlank() }
            val leadsPassword = settings.leadsPassword?.takeIf { it.isNotBlank() }
            val leadsStoreId = settings.leadsStoreId?.takeIf { it.isNotBlank() }?.toIntOrNull()
            repo.updateAccount(
                accountUser = accountUser,
                accountId = account.id,
                accountName = settings.name,
                accountPhoneNumber = settings.phoneNumber,
                accountEmail = settings.email,
                accountLocation = address,
                accountRoundingInterval = roundingBd,
                accountSignatureMessage = settings.signatureMessage,
                accountLeadsUsername = leadsUsername,
                accountLeadsPassword = leadsPassword,
                accountLeadsStoreId = leadsStoreId,
                accountLeadsAutoSubmit = settings.leadsAutoSubmit,
            )
            // The confirmation is set only after updateAccount returns.
            _messageToUser.value = UserMessages.okMessage(
                str = Res.string.settingsSaved
            )
        }
    }

    fun clearMessage() { _messageToUser.value = null }
}
