/*
 * Models the states a scale read can report, with weights kept as strings and failures carrying a
 * message and an optional cause.
 */
package com.dortano.core.network.scale

/** Live scale status emitted by [readFlow]. */
sealed interface ScaleStatus {
  data object Connecting : ScaleStatus
  data object Querying : ScaleStatus
  data class Success(val weight: String) : ScaleStatus
  data class Unstable(val weight: String) : ScaleStatus
  /**
   * A missing scale config and a parse rejection both reach callers as this case with only a
   * message.
   */
  data class Failure(val message: String, val exception: Exception? = null) : ScaleStatus
}
