package com.dortano.core.navigation.packages

import androidx.compose.runtime.Immutable
import kotlinx.coroutines.CoroutineScope

/**
 * Exists because lambda types cannot be stable (they can only be marked as such, but not
 * necessarily be so). Wrapping the lambda in a holder class gives identity-based equals and
 * hashcode, so marking it stable is no longer a lie.
 * Hashcode analysis is irrelevant for our use case anyway since management of the objects will
 * be apples-to-apples identity comparisons in most cases anyway.
 */
// todo -> this is really a generic thing that should be used as a replacement for every suspend
//    function in Kotlin code.
@Immutable
class SuspendBlockHolder(val create: suspend CoroutineScope.() -> Unit)
