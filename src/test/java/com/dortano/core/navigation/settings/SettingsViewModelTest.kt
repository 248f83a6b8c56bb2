/*
 * Checks that SettingsViewModel fills its form from the account and that saving turns the form
 * back into an updateAccount call, with blanks and unparsable numbers sent as null, followed by a
 * confirmation message. Only updateAccount is implemented; the rest of the repository delegates to
 * notCalled(), and each call records the six arguments the test checks.
 */
package com.dortano.core.navigation.settings

import com.dortano.core.data.AccountRepository
import com.dortano.core.model.Address
import com.dortano.core.navigation.ScreenTest
import com.dortano.core.navigation.notCalled
import com.dortano.core.print.yard
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SettingsViewModelTest : ScreenTest() {
    private val updates = mutableListOf<List<Any?>>()
    private val accounts = object : AccountRepository by notCalled() {
        override suspend fun updateAccount(
            accountUser: UUID, accountId: UUID, accountName: String, accountPhoneNumber: String, accountEmail: String,
            accountLocation: Address, accountRoundingInterval: BigDecimal?, accountSignatureMessage: String,
            accountLeadsUsername: String?, accountLeadsPassword: String?, accountLeadsStoreId: Int?, accountLeadsAutoSubmit: Boolean,
        ) {
            updates += listOf(accountId, accountName, accountLocation.address1, accountRoundingInterval, accountLeadsUsername, accountLeadsStoreId)
        }
    }

    @Test
    fun `the account fills the form, a save sends blanks and bad numbers as null and says so`() = runTest {
        // The rounding interval 0.25 and store id 12 appear in the form as the strings "0.25" and
        // "12"; the email field holds an empty string.
        val viewModel = SettingsViewModel(accounts, yard.copy(roundingInterval = BigDecimal.parseString("0.25"), leadsStoreId = 12), UUID(0, 2))
        val form = viewModel.formData.value
        assertEquals(listOf("Main Street Yard", "1 Mill Road", "", "0.25", "12"), form.run { listOf(name, address1, email, roundingInterval, leadsStoreId) })

        // "abc" and "12a" do not parse as numbers and " " is blank, so all three reach
        // updateAccount as null.
        viewModel.setFormData(form.copy(name = "North Yard", roundingInterval = "abc", leadsUsername = " ", leadsStoreId = "12a"))
        viewModel.saveSettings()
        // Exactly one update is sent, using the account id from `yard` and the edited name.
        assertEquals(listOf(yard.id, "North Yard", "1 Mill Road", null, null, null), updates.single())
        assertEquals("Settings saved", viewModel.messageToUser.value!!.message)
    }
}
