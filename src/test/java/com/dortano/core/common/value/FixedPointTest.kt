package com.dortano.core.common.value

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FixedPointTest {
    @Test
    fun `formats, parses and computes scaled values`() {
        assertEquals("123.45", format(1_234_500L))
        assertEquals("-0.0005", format(-5L))
        assertEquals("0", format(0L))
        assertEquals(1_234_500L, parse("123.45"))
        assertEquals(-15_000L, parse("-1.5"))
        assertEquals(Money(30_000L), Money.zero + Money(10_000L) + Money(20_000L))
        // 123.4567 * 3 / 7 = 52.9100142...
        assertEquals(529_100L, multiplyDivide(1_234_567L, 3L, divisor = 7L, rounding = FpRounding.HALF_EVEN))
        // 128-bit intermediate: the product exceeds a Long, the quotient fits.
        assertEquals(Long.MAX_VALUE, multiplyDivide(Long.MAX_VALUE, 10L, 3L, 30L, FpRounding.HALF_EVEN))
        // 100.0000 * 2 less 25 % = 150.00
        assertEquals(Money(1_500_000L), applyPercentage(1_000_000L, Percentage(250_000L), 20_000L, 1, null, 2))
        // 100.0000 * 1 less 0.5000 per unit, per 2 units: (100 - 1) / 2 = 49.50
        assertEquals(Money(495_000L), applyPercentage(1_000_000L, null, 10_000L, 2, Money(5_000L), 2))
    }

    @Test
    fun `ties round half-even or away from zero as asked`() {
        assertEquals(0L, parse("0.00005"))
        assertEquals(2L, parse("0.00015"))
        assertEquals(-2L, parse("-0.00025"))
        assertEquals(3L, parse("0.000250001"))
        assertEquals(2L, multiplyDivide(5L, 1L, divisor = 2L, rounding = FpRounding.HALF_EVEN))
        assertEquals(4L, multiplyDivide(7L, 1L, divisor = 2L, rounding = FpRounding.HALF_EVEN))
        assertEquals(3L, multiplyDivide(5L, 1L, divisor = 2L, rounding = FpRounding.HALF_AWAY_FROM_ZERO))
        assertEquals(-3L, multiplyDivide(-5L, 1L, divisor = 2L, rounding = FpRounding.HALF_AWAY_FROM_ZERO))
        assertEquals(-2L, multiplyDivide(5L, -1L, divisor = 2L, rounding = FpRounding.HALF_EVEN))
        // (1.0050 -> 100.5 cents -> 100) and (1.0150 -> 101.5 cents -> 102), kept on the 4-digit scale
        assertEquals(Money(10_000L), applyPercentage(10_050L, null, 10_000L, 1, null, 2))
        assertEquals(Money(10_200L), applyPercentage(10_150L, null, 10_000L, 1, null, 2))
    }

    @Test
    fun `malformed text and overflow are refused`() {
        for (text in listOf("", "-", ".", "1.2.3", "1,5", "1e3", "922337203685477.5808")) assertNull(parse(text), text)
        assertEquals(Long.MIN_VALUE, parse("-922337203685477.5808"))
        assertThrows<ArithmeticException> { add(Long.MAX_VALUE, 1L) }
        assertThrows<ArithmeticException> { subtract(Long.MIN_VALUE, 1L) }
        assertThrows<ArithmeticException> { negate(Long.MIN_VALUE) }
        assertThrows<ArithmeticException> { multiplyDivide(Long.MAX_VALUE, 2L, divisor = 1L, rounding = FpRounding.HALF_EVEN) }
        assertThrows<IllegalArgumentException> { multiplyDivide(1L, 1L, divisor = 0L, rounding = FpRounding.HALF_EVEN) }
    }

    @Test
    fun `price variable values parse, print and serialize with 8 decimals`() {
        val value = PriceVariableValue.parse(" 1.5 ")!!
        assertEquals(150_000_000L, value.rawValue)
        assertEquals("1.5", value.toString())
        assertEquals(999_999_999_999_999_999L, PriceVariableValue.parse("9999999999.99999999")!!.rawValue)
        assertNull(PriceVariableValue.parse("1.123456789"))
        assertNull(PriceVariableValue.parse("12345678901"))
        assertNull(PriceVariableValue.parse("abc"))
        assertEquals("\"0.12345678\"", Json.encodeToString(PriceVariableValue.parse("0.12345678")))
        assertEquals(PriceVariableValue(-250_000_000L), Json.decodeFromString<PriceVariableValue>("\"-2.5\""))
        val error = assertThrows<SerializationException> { Json.decodeFromString<PriceVariableValue>("\"2,5\"") }
        assertEquals("Invalid PriceVariableValue: 2,5", error.message)
    }
}
