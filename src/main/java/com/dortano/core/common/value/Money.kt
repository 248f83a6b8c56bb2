package com.dortano.core.common.value

/** Money amount stored as a long with 4 decimal places. */
@JvmInline
value class Money(val value: Long) {
    operator fun plus(other: Money) = Money(add(value, other.value))

    companion object {
        val zero = Money(0L)
    }
}
