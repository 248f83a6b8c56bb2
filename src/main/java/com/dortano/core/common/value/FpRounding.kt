package com.dortano.core.common.value

/** How a fixed-point quotient that falls exactly halfway is rounded. */
enum class FpRounding { HALF_AWAY_FROM_ZERO, HALF_EVEN }
