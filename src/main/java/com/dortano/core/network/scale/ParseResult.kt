package com.dortano.core.network.scale

internal sealed interface ParseResult {
  /**
   * One weight reading. [isStable] is true or false when the scale reported
   * it, null when the value has to be settled by the caller.
   */
  data class Reading(val weight: String, val isStable: Boolean?) : ParseResult

  /** A read rejected as malformed. */
  data class Invalid(val failure: ScaleStatus.Failure) : ParseResult {
    /**
     * Builds a failure from a message alone, with no exception attached.
     */
    constructor(message: String) : this(ScaleStatus.Failure(message))
  }
}
