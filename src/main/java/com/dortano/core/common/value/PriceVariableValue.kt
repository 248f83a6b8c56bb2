/*
 * Wraps a raw long price in a comparable, serializable value type whose parse rejects text with
 * more than eight fraction digits or outside the valid range.
 */
package com.dortano.core.common.value

import kotlinx.serialization.Serializable

/**
 * Fixed-precision price value stored as a long with 8 decimal places.
 */
@JvmInline
@Serializable(with = PriceVariableValueSerializer::class)
value class PriceVariableValue(
    val rawValue: Long,
) : Comparable<PriceVariableValue> {
    fun isValid() = rawValue in -maxValue..maxValue

    override fun compareTo(other: PriceVariableValue) = rawValue.compareTo(other.rawValue)

    override fun toString() = format(rawValue, fractionDigits = 8)

    companion object {
        fun parse(value: String): PriceVariableValue? =
            value
                .trim()
                .let {
                    // Without a dot the suffix is empty, so "12" passes; "1.123456789" has nine
                    // fraction digits and returns null.
                    if (it.substringAfter('.', "").length > 8) {
                        return null
                    }
                    parse(it, fractionDigits = 8)
                }?.let(::PriceVariableValue)
                ?.takeIf { it.isValid() }
    }
}
