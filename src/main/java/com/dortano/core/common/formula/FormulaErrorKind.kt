package com.dortano.core.common.formula

/** Why a formula could not be evaluated. */
enum class FormulaErrorKind { SYNTAX, UNKNOWN_VARIABLE, DIVISION_BY_ZERO, OVERFLOW, OUT_OF_RANGE }
