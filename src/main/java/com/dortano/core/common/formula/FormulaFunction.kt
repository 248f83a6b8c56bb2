package com.dortano.core.common.formula

/** The functions a formula can call; [example] shows a call in error messages. */
enum class FormulaFunction(val example: String) {
    MIN("MIN(PRICE, 10)"),
    MAX("MAX(PRICE, 10)"),
    ROUND("ROUND(PRICE, 2)"),
    ROUNDUP("ROUNDUP(PRICE, 2)"),
    ROUNDDOWN("ROUNDDOWN(PRICE, 2)"),
    FLOOR("FLOOR(PRICE, 0.05)"),
    CEILING("CEILING(PRICE, 0.05)"),
    ;

    companion object {
        /** The function named [name] (uppercase), or null. */
        fun fromName(name: String): FormulaFunction? = entries.firstOrNull { it.name == name }
    }
}
