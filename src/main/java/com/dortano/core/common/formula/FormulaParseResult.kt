package com.dortano.core.common.formula

/** The outcome of [PriceFormula.Evaluator.parse]. */
sealed interface FormulaParseResult {
    data object Blank : FormulaParseResult

    data class Expression(val formula: PriceFormula) : FormulaParseResult

    /** The first syntax error, at a character [position] into the formula. */
    data class SyntaxError(val position: Int, val message: String) : FormulaParseResult
}
