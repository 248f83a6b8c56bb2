package com.dortano.core.model

/** Result of an account lookup; [account] is null when it could be neither loaded nor found cached. */
data class AccountResult(val account: Account?)
