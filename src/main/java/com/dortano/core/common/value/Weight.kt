package com.dortano.core.common.value

/** Weight stored as a long with 4 decimal places, like [Money]. */
@JvmInline
value class Weight(val value: Long) {
    operator fun plus(other: Weight) = Weight(add(value, other.value))

    companion object {
        val ZERO = Weight(0L)
    }
}

/** Renders a weight as a decimal string; a missing weight is blank. */
fun format(weight: Weight?): String = weight?.let { format(it.value) } ?: ""
