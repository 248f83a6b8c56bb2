package com.dortano.core.model

import kotlinx.serialization.Serializable
import java.util.UUID

/** An account's id; [toString] is the bare UUID, which the settings store and parse back. */
@Serializable
@JvmInline
value class AccountId(@Serializable(with = UuidSerializer::class) val value: UUID) {
    override fun toString() = value.toString()
}
