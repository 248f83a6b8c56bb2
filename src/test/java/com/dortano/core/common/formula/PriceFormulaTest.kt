package com.dortano.core.common.formula

import com.dortano.core.common.value.Price
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.common.value.parse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PriceFormulaTest {
    private fun eval(formula: String, vararg variables: Pair<String, String>) =
        PriceFormula.evaluate(formula, variables.associate { (name, value) -> name to PriceVariableValue.parse(value)!! })

    private fun price(text: String) = FormulaValue.Value(Price(parse(text)!!))

    private fun error(kind: FormulaErrorKind, message: String) = FormulaValue.Error(kind, message)

    private fun syntaxError(formula: String) = PriceFormula.parse(formula) as FormulaParseResult.SyntaxError

    @Test
    fun `parses a formula once and evaluates it with its variables`() {
        val formula = (PriceFormula.parse("ROUND(cost * (1 + Margin), 2)") as FormulaParseResult.Expression).formula
        assertEquals(setOf("COST", "MARGIN"), formula.variables)
        assertFalse(formula.isConstant)
        val variables = mapOf("COST" to PriceVariableValue.parse("10.29")!!, "margin" to PriceVariableValue.parse("0.2")!!)
        assertEquals(price("12.35"), formula.evaluate(variables))
        assertEquals(FormulaParseResult.SyntaxError(6, "Unexpected ')'"), PriceFormula.parse("COST *)"))
        assertEquals(error(FormulaErrorKind.SYNTAX, "Unexpected ')'"), eval("COST *)", "COST" to "1"))
    }

    @Test
    fun `operators keep their precedence and the result rounds half-even to 4 places`() {
        assertEquals(price("5"), eval("8 - 2 - 1"))
        assertEquals(price("-3.5"), eval("-2 * 3 + 10 / 4"))
        assertEquals(price("-6"), eval("2*-3"))
        assertEquals(price("0.3333"), eval("1 / 3"))
        assertEquals(price("1.2346"), eval("1.23455"))
        assertEquals(price("1.2344"), eval("A", "a" to "1.23445"))
        assertTrue((PriceFormula.parse("-(+5)") as FormulaParseResult.Expression).formula.isConstant)
        assertEquals(FormulaParseResult.Blank, PriceFormula.parse(" \t\n"))
        assertEquals(FormulaValue.Blank, eval(""))
    }

    @Test
    fun `functions round, bound and pick`() {
        assertEquals(price("-2.35"), eval("ROUND(-2.345, 2)"))
        assertEquals(price("2.34"), eval("rounddown(2.349, 2)"))
        assertEquals(price("-2"), eval("ROUNDUP(-1.001, 0)"))
        assertEquals(price("-10"), eval("FLOOR(-7, 5)"))
        assertEquals(price("1.25"), eval("CEILING(P, 0.05)", "P" to "1.201"))
        assertEquals(price("2"), eval("MIN(3, A, 2.5)", "A" to "2"))
        assertEquals(price("3"), eval("MAX(3, A, 2.5)", "A" to "2"))
        // A function name without a parenthesis is a variable.
        assertEquals(price("4"), eval("min * 2", "MIN" to "2"))
    }

    @Test
    fun `evaluation errors name their cause`() {
        assertEquals(error(FormulaErrorKind.UNKNOWN_VARIABLE, "A, B"), eval("B + A + C", "C" to "1", "a" to "1", "A" to "2"))
        assertEquals(error(FormulaErrorKind.DIVISION_BY_ZERO, "Division by zero"), eval("1 / (A - A)", "A" to "3"))
        assertEquals(error(FormulaErrorKind.OVERFLOW, "A value is too large"), eval("9999999999 * 9999999999"))
        assertEquals(error(FormulaErrorKind.OVERFLOW, "99999999999"), eval("99999999999"))
        assertEquals(error(FormulaErrorKind.OVERFLOW, "A value is too large"), eval("9999999999 + 9999999999"))
    }

    @Test
    fun `syntax errors point at their position`() {
        assertEquals(FormulaParseResult.SyntaxError(2, "Unexpected '2'"), syntaxError("1 2"))
        assertEquals(FormulaParseResult.SyntaxError(2, "Missing ')'"), syntaxError("(1"))
        assertEquals(FormulaParseResult.SyntaxError(3, "The formula ends too soon"), syntaxError("1 +"))
        assertEquals(FormulaParseResult.SyntaxError(1, "Unexpected '$'"), syntaxError("A$"))
        assertEquals(FormulaParseResult.SyntaxError(0, "Unknown function FOO"), syntaxError("foo(1)"))
        assertEquals("Numbers can have at most 8 decimal places", syntaxError("1.123456789").message)
        assertEquals("ROUND rounds to 0 to 4 decimal places", syntaxError("ROUND(A, 5)").message)
        assertEquals("ROUNDUP rounds to 0 to 4 decimal places", syntaxError("ROUNDUP(A, 2.5)").message)
        assertEquals("FLOOR takes a value and the multiple to round to, e.g. FLOOR(PRICE, 0.05)", syntaxError("FLOOR(A)").message)
        assertEquals("CEILING needs a multiple greater than 0", syntaxError("CEILING(A, 0)").message)
        assertEquals("Names can be at most 32 characters", syntaxError("A".repeat(33)).message)
        assertEquals(256, syntaxError("1+".repeat(128) + "1").position)
        assertTrue(PriceFormula.isValidVariableName("a_1"))
        assertFalse(PriceFormula.isValidVariableName("1a"))
        assertFalse(PriceFormula.isValidVariableName("A".repeat(33)))
    }
}
