/*
 * Wraps a single four-argument function over nullable values so it can be stored and passed as an
 * object.
 */
package com.dortano.core.navigation.actions

class CreateFunctionHolder (
    val create: (Any?, Any?, Any?, Any?) -> Any?
)
