package com.dortano.core.navigation.wordlist

/**
 * Holds the function that creates a component from its two inputs.
 */
class ComponentFactory<A, B, T>(
    val create: (A, B) -> T,
)
