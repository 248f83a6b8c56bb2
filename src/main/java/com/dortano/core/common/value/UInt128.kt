package com.dortano.core.common.value

/** Unsigned 128-bit integer as a (hi, lo) Long pair, most significant word first. */
internal data class UInt128(val hi: Long, val lo: Long)
