package com.dortano.core.common.value

/** Percentage stored as a long where 1_000_000 is 100 %. */
@JvmInline
value class Percentage(val value: Long)
