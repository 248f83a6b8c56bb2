package com.dortano.core.common.formula

import com.dortano.core.common.value.Price

/** The outcome of evaluating a [PriceFormula]. */
sealed interface FormulaValue {
    /** The formula is blank. */
    data object Blank : FormulaValue

    data class Value(val price: Price) : FormulaValue

    data class Error(val kind: FormulaErrorKind, val message: String) : FormulaValue
}
