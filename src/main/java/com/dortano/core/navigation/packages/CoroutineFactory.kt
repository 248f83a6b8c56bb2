package com.dortano.core.navigation.packages

import kotlinx.coroutines.CoroutineScope

/**
 * Holds a suspend block to be run in a coroutine scope.
 */
class CoroutineFactory(val create: suspend CoroutineScope.() -> Unit)
