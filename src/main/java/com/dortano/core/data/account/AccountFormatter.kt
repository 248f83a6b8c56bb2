package com.dortano.core.data.account

import com.dortano.core.model.Account

object AccountFormatter {
    /** True when the account has a complete leads login: user name, password and store id. */
    fun usesLeads(account: Account): Boolean =
        !account.leadsUsername.isNullOrBlank() && !account.leadsPassword.isNullOrBlank() && account.leadsStoreId != null
}
