package com.dortano.core.data.config

import com.dortano.core.data.account.AccountFormatter
import com.dortano.core.model.Account

/** Whether the account reports to the leads (online reporting) service. */
fun usesLeadsOnline(config: Account): Boolean = AccountFormatter.usesLeads(config)
