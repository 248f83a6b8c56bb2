/*
 * Holds one two-argument function whose arguments and result are all untyped.
 */
package com.dortano.core.navigation.prices

class MessageAction(val create: (Any?, Any?) -> Any?)
