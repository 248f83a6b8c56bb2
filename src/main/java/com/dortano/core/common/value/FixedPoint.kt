package com.dortano.core.common.value

// Shared fixed-point arithmetic primitives for scaled-Long values.

// 10^0..10^18 (Long max 9_223_372_036_854_775_807 ≈ 9.22e18).
internal val powersOfTen: LongArray = longArrayOf(
    1L, 10L, 100L, 1_000L, 10_000L, 100_000L, 1_000_000L, 10_000_000L,
    100_000_000L, 1_000_000_000L, 10_000_000_000L, 100_000_000_000L,
    1_000_000_000_000L, 10_000_000_000_000L, 100_000_000_000_000L,
    1_000_000_000_000_000L, 10_000_000_000_000_000L, 100_000_000_000_000_000L,
    1_000_000_000_000_000_000L,
)

// Money scale is 4 fractional digits.
internal val scale: Long = powersOfTen[4]
internal val maxValue: Long = powersOfTen[18] - 1

/** Overflow-checked Long addition. */
fun add(a: Long, b: Long): Long {
    val result = a + b
    // Overflow happened exactly when both operands share a sign that the result lacks; the sign
    // bit of the AND of the two XORs is set only in that case.
    if (((a xor result) and (b xor result)) < 0) throw ArithmeticException("fixed-point overflow: $a + $b")
    return result
}

/** Overflow-checked Long subtraction. */
fun subtract(a: Long, b: Long): Long {
    val result = a - b
    // Overflow needs operands of opposite sign and a result whose sign differs from a.
    if (((a xor b) and (a xor result)) < 0) throw ArithmeticException("fixed-point overflow: $a - $b")
    return result
}

/** Overflow-checked Long negation. */
fun negate(a: Long): Long {
    if (a == Long.MIN_VALUE) throw ArithmeticException("fixed-point overflow: -$a")
    return -a
}

/** Overflow-checked Long multiplication. */
internal fun multiply(a: Long, b: Long): Long {
    val result = a * b
    // MIN_VALUE * -1 wraps to MIN_VALUE, and MIN_VALUE / -1 also gives MIN_VALUE, so the quotient
    // check alone would pass; that case is tested explicitly.
    if (a != 0L && (result / a != b || (a == -1L && b == Long.MIN_VALUE))) {
        throw ArithmeticException("fixed-point overflow: $a * $b")
    }
    return result
}

private fun magnitude(value: Long): Long {
    // For Long.MIN_VALUE the negation wraps to itself, which read as unsigned is 2^63, the true
    // magnitude; callers treat the result as unsigned.
    return if (value >= 0L) value else -value
}

/** The full 128-bit unsigned product of [a] and [b]. */
private fun wideMultiply(a: Long, b: Long): UInt128 {
    // Splitting into 32-bit halves keeps every partial product below 2^64. For example, a = b =
    // 2^32 gives hi = 1 and lo = 0.
    val aHi = a ushr 32
    val aLo = a and 0xFFFFFFFFL
    val bHi = b ushr 32
    val bLo = b and 0xFFFFFFFFL

    val lowLow = aLo * bLo
    val lowHigh = aLo * bHi
    val highLow = aHi * bLo
    val highHigh = aHi * bHi

    // Three terms each below 2^32 cannot overflow; bits above 32 carry into hi.
    val mid = (lowLow ushr 32) + (lowHigh and 0xFFFFFFFFL) + (highLow and 0xFFFFFFFFL)
    val lo = (mid shl 32) or (lowLow and 0xFFFFFFFFL)
    val hi = highHigh + (lowHigh ushr 32) + (highLow ushr 32) + (mid ushr 32)
    return UInt128(hi, lo)
}

/** Multiplies a 128-bit value by an unsigned Long, throwing if the result exceeds 128 bits. */
private fun wideMultiplyBy(value: UInt128, multiplier: Long): UInt128 {
    val partLo = wideMultiply(value.lo, multiplier)
    val partHi = wideMultiply(value.hi, multiplier)
    // value * m = lo*m + (hi*m << 64), so any bits of hi*m above 64 push the product past 128
    // bits.
    if (partHi.hi != 0L) throw ArithmeticException("fixed-point overflow")
    val hi = partLo.hi + partHi.lo
    // An unsigned sum smaller than one of its addends means the sum wrapped.
    if (java.lang.Long.compareUnsigned(hi, partLo.hi) < 0) throw ArithmeticException("fixed-point overflow")
    return UInt128(hi, partLo.lo)
}

/** Unsigned comparison of 128-bit values: negative when [a] < [b], zero when equal, positive when greater. */
private fun compareWide(a: UInt128, b: UInt128): Int {
    if (a.hi != b.hi) return if (java.lang.Long.compareUnsigned(a.hi, b.hi) < 0) -1 else 1
    if (a.lo != b.lo) return if (java.lang.Long.compareUnsigned(a.lo, b.lo) < 0) -1 else 1
    return 0
}

/** Subtracts [b] from [a] as unsigned 128-bit integers; caller guarantees [a] >= [b]. */
private fun subtractWide(a: UInt128, b: UInt128): UInt128 {
    val borrow = if (java.lang.Long.compareUnsigned(a.lo, b.lo) < 0) 1L else 0L
    return UInt128(a.hi - b.hi - borrow, a.lo - b.lo)
}

/** Adds [b] to [a] as unsigned 128-bit integers, throwing if the sum exceeds 128 bits. */
private fun addWide(a: UInt128, b: UInt128): UInt128 {
    val lo = a.lo + b.lo
    val carry = if (java.lang.Long.compareUnsigned(lo, a.lo) < 0) 1L else 0L
    val hi = a.hi + b.hi
    if (java.lang.Long.compareUnsigned(hi, a.hi) < 0) throw ArithmeticException("fixed-point overflow")
    val sum = hi + carry
    if (java.lang.Long.compareUnsigned(sum, hi) < 0) throw ArithmeticException("fixed-point overflow")
    return UInt128(sum, lo)
}

/**
 * Divides a non-negative 128-bit [value] by a positive [divisor], rounds the quotient per
 * [rounding], and returns it as a signed Long (negated when [negative]). Throws if the
 * rounded quotient does not fit in a signed Long.
 */
private fun divideAndRound(value: UInt128, divisor: Long, negative: Boolean, rounding: FpRounding): Long {
    var quotientHi = 0L
    var quotientLo = 0L
    var remainder = 0L

    if (value.hi == 0L) {
        quotientLo = java.lang.Long.divideUnsigned(value.lo, divisor)
        remainder = java.lang.Long.remainderUnsigned(value.lo, divisor)
    } else {
        // Restoring binary long division, one bit per step from the top, used only when the
        // dividend needs more than 64 bits.
        for (i in 127 downTo 0) {
            val bit = if (i >= 64) (value.hi ushr (i - 64)) and 1L else (value.lo ushr i) and 1L
            remainder = (remainder shl 1) or bit
            if (java.lang.Long.compareUnsigned(remainder, divisor) >= 0) {
                remainder -= divisor
                if (i >= 64) quotientHi = quotientHi or (1L shl (i - 64))
                else quotientLo = quotientLo or (1L shl i)
            }
        }
    }

    val roundUp = when {
        remainder == 0L -> false
        // Comparing remainder with divisor - remainder tests remainder against half the divisor
        // without doubling it, which could overflow.
        java.lang.Long.compareUnsigned(remainder, divisor - remainder) > 0 -> true
        java.lang.Long.compareUnsigned(remainder, divisor - remainder) < 0 -> false
        else -> when (rounding) {
            FpRounding.HALF_AWAY_FROM_ZERO -> true
            // On an exact tie, HALF_EVEN rounds up only an odd quotient.
            FpRounding.HALF_EVEN -> (quotientLo and 1L) == 1L
        }
    }

    if (roundUp) {
        quotientLo += 1
        // The increment carried out of the low word.
        if (quotientLo == 0L) quotientHi += 1
    }

    if (quotientHi != 0L) throw ArithmeticException("fixed-point overflow")
    if (negative) {
        // A negative result may reach magnitude 2^63, because -2^63 fits; negating it wraps to
        // MIN_VALUE, which is the correct value.
        if (java.lang.Long.compareUnsigned(quotientLo, Long.MIN_VALUE) > 0) {
            throw ArithmeticException("fixed-point overflow")
        }
        return -quotientLo
    }
    if (java.lang.Long.compareUnsigned(quotientLo, Long.MAX_VALUE) > 0) {
        throw ArithmeticException("fixed-point overflow")
    }
    return quotientLo
}

/** Computes `a * b * c / divisor` in 128-bit precision, rounded per [rounding]; throws on overflow or `divisor == 0`. */
fun multiplyDivide(a: Long, b: Long, c: Long = 1L, divisor: Long, rounding: FpRounding): Long {
    require(divisor != 0L) { "division by zero" }
    // With a zero operand the sign may come out negative, but negating 0 still gives 0.
    val negative = (a < 0L) xor (b < 0L) xor (c < 0L) xor (divisor < 0L)

    var product = wideMultiply(magnitude(a), magnitude(b))
    val cMag = magnitude(c)
    if (cMag != 1L) product = wideMultiplyBy(product, cMag)

    return divideAndRound(product, magnitude(divisor), negative, rounding)
}

/** Renders a scaled value as a decimal string (e.g. 1_234_500L -> "123.45"). */
fun format(value: Long, fractionDigits: Int = 4): String {
    if (value == 0L) return "0"
    val digits = java.lang.Long.toUnsignedString(magnitude(value))
    val builder = StringBuilder(digits.length + 2)
    if (value < 0) builder.append('-')
    if (digits.length > fractionDigits) {
        val intEnd = digits.length - fractionDigits
        builder.append(digits, 0, intEnd)
        var fracEnd = digits.length
        while (fracEnd > intEnd && digits[fracEnd - 1] == '0') fracEnd--
        if (fracEnd > intEnd) {
            builder.append('.')
            builder.append(digits, intEnd, fracEnd)
        }
    } else {
        builder.append('0')
        var fracEnd = digits.length
        while (fracEnd > 0 && digits[fracEnd - 1] == '0') fracEnd--
        if (fracEnd > 0) {
            builder.append('.')
            // Small values need zeros restored after the point. For example, 5 with 4 digits
            // formats as "0.0005".
            val leadingZeros = fractionDigits - digits.length
            for (i in 0 until leadingZeros) builder.append('0')
            builder.append(digits, 0, fracEnd)
        }
    }
    return builder.toString()
}

/**
 * Parses a decimal string into a scaled value, rounding to [fractionDigits]. Returns null on
 * malformed input. Accepts an optional leading '+' or '-', then digits with at most one '.'.
 */
fun parse(text: String, fractionDigits: Int = 4): Long? {
    if (text.isEmpty()) return null

    var index = 0
    var negative = false
    when (text[0]) {
        '+' -> index = 1
        '-' -> { negative = true; index = 1 }
    }

    var hasDigit = false
    var hasDot = false
    var fracCount = 0
    var roundingDigit = -1
    var sticky = false
    var digits = 0L
    // A negative input may reach 2^63 as an unsigned magnitude, one more than a positive one.
    val limit = if (negative) Long.MIN_VALUE else Long.MAX_VALUE

    while (index < text.length) {
        val ch = text[index]
        if (ch == '.') {
            if (hasDot) return null
            hasDot = true
        } else if (ch in '0'..'9') {
            hasDigit = true
            val d = (ch - '0').toLong()
            if (hasDot && fracCount >= fractionDigits) {
                // first digit beyond scale decides rounding; the rest only feed the sticky bit
                if (roundingDigit < 0) roundingDigit = ch - '0'
                else if (ch != '0') sticky = true
            } else {
                // This rejects the digit when digits * 10 + d would exceed limit.
                if (java.lang.Long.compareUnsigned(digits, java.lang.Long.divideUnsigned(limit - d, 10)) > 0) return null
                digits = digits * 10 + d
                if (hasDot) fracCount++
            }
        } else {
            return null
        }
        index++
    }
    if (!hasDigit) return null

    // Short fractions are padded to scale. For example, "1.5" with 4 digits gives 15000.
    while (fracCount < fractionDigits) {
        if (java.lang.Long.compareUnsigned(digits, java.lang.Long.divideUnsigned(limit, 10)) > 0) return null
        digits *= 10
        fracCount++
    }

    // Ties round half-even, and any nonzero digit after the first dropped one breaks the tie
    // upward. For example, "0.00015" gives 2 and "0.00005" gives 0.
    if (roundingDigit >= 0 && (roundingDigit > 5 || (roundingDigit == 5 && (sticky || (digits and 1L) == 1L)))) {
        if (digits == limit) return null
        digits += 1
    }

    return if (negative) -digits else digits
}

/**
 * Computes `(amount * quantity * (10^6 - percentage) / unitMultiplier - adjust * 10^10) / 10^(14 - fractionDigits)`
 * exactly in 128-bit precision, rounds it HALF_EVEN and returns it as Money carrying
 * `fractionDigits` decimals. A missing [percentage] uses the full 10^6 rate factor and a
 * missing [adjust] counts as zero.
 *
 * Trailing decimal zeros stripped from the rate factor are taken off the divisor and added
 * to the adjust scaling as well, so the quotient is unchanged.
 */
internal fun applyPercentage(
    amount: Long,
    percentage: Percentage?,
    quantity: Long,
    unitMultiplier: Int,
    adjust: Money?,
    fractionDigits: Int,
): Money {
    require(fractionDigits in 0..4) { "unsupported fraction digits: $fractionDigits" }
    require(unitMultiplier > 0) { "unit multiplier must be positive" }

    // without a percentage the rate factor is the raw 10^6 scale
    var rateFactor = if (percentage != null) subtract(powersOfTen[6], percentage.value) else powersOfTen[6]
    var trailingZeros = 0
    // keep at least the fractionDigits extra divisor factor un-stripped
    val maxStripped = minOf(10, 14 - fractionDigits)
    // The rate factor and the divisor share the stripped zeros. For example, a percentage of
    // 250_000 gives 750_000, stored as 75 with 4 zeros. A cap of at most 10 keeps 10 -
    // trailingZeros and 14 - fractionDigits - trailingZeros non-negative.
    when {
        rateFactor == powersOfTen[6] && maxStripped >= 6 -> {
            rateFactor = 1L
            trailingZeros = 6
        }
        else -> while (trailingZeros < maxStripped && rateFactor % 10L == 0L) {
            rateFactor /= 10L
            trailingZeros++
        }
    }

    // rateFactor is negative when the percentage exceeds 10^6.
    var negative = (amount < 0L) xor (quantity < 0L) xor (rateFactor < 0L)
    var product = wideMultiply(magnitude(amount), magnitude(quantity))
    val rateMag = magnitude(rateFactor)
    if (rateMag != 1L) product = wideMultiplyBy(product, rateMag)

    // adjust is scaled up to the dividend's scale and subtracted from it
    val adjustValue = adjust?.value ?: 0L
    if (adjustValue != 0L) {
        val adjustWide = wideMultiplyBy(
            wideMultiply(magnitude(adjustValue), powersOfTen[10 - trailingZeros]),
            unitMultiplier.toLong(),
        )
        // With equal signs the magnitudes subtract, and the sign flips if the adjust is larger.
        // With opposite signs the magnitudes add.
        if (negative == (adjustValue < 0L)) {
            val order = compareWide(product, adjustWide)
            product = if (order >= 0) subtractWide(product, adjustWide) else subtractWide(adjustWide, product)
            if (order < 0) negative = !negative
        } else {
            product = addWide(product, adjustWide)
        }
    }

    val divisor = magnitude(multiply(powersOfTen[14 - fractionDigits - trailingZeros], unitMultiplier.toLong()))
    val scaled = divideAndRound(product, divisor, negative, FpRounding.HALF_EVEN)
    // The result is rescaled to the 4-digit money scale, so with fractionDigits 2 its last two
    // digits are zero.
    return Money(multiply(scaled, powersOfTen[4 - fractionDigits]))
}
