package com.dortano.core.model

import kotlinx.serialization.Serializable

/** Subscription status of an account; [value] is the text of the token's subscription_status claim. */
@Serializable
enum class AccountStatus(val value: String) {
    Active("active"),
    Trialing("trialing"),
    PastDue("past_due"),
    Canceled("canceled"),
    Unpaid("unpaid"),
    Incomplete("incomplete"),
    IncompleteExpired("incomplete_expired"),
    Paused("paused");

    companion object {
        /** The status with this text, or null for an unknown one. */
        fun fromValue(value: String): AccountStatus? = entries.firstOrNull { it.value == value }
    }
}
