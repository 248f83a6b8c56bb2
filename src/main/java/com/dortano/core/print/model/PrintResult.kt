package com.dortano.core.print.model

/**
 * Print outcome; the facades treat Skipped like Success and return no error.
 */
sealed class PrintResult {
    data object Success : PrintResult()

    data object Skipped : PrintResult()

    data class Failure(val message: String, val cause: Throwable? = null) : PrintResult()
}
