package com.dortano.core.common.value

/** Price stored as a long with 4 decimal places. */
@JvmInline
value class Price(val value: Long) : Comparable<Price> {
    val isValid: Boolean get() = value in -maxValue..maxValue

    override fun compareTo(other: Price) = value.compareTo(other.value)

    operator fun unaryMinus() = Price(negate(value))

    companion object {
        val ZERO = Price(0L)
    }
}
