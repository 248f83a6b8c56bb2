package com.dortano.core.network.scale

import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.TimeSource

/**
 * Decides how settled a reading is: from the scale's stability flag when the
 * reading has one, otherwise by whether its value has stayed within
 * [tolerance] for [settleDuration].
 */
internal class StableWeightTracker(
  private val tolerance: Double,
  private val settleDuration: Duration,
) {
  private var lastValue: Double? = null
  private var lastChange: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()
  private var moving = false

  fun settle(reading: ParseResult.Reading): Settling = when (reading.isStable) {
    true -> Settling.Settled
    false -> Settling.Moving
    null -> updateSettling(reading.weight.toDouble())
  }

  private fun updateSettling(value: Double): Settling {
    val last = lastValue
    if (last == null || abs(value - last) > tolerance) {
      // The first value yields Confirming, not Moving; a later jump beyond tolerance restarts the
      // timer and marks Moving.
      moving = last != null
      lastValue = value
      lastChange = TimeSource.Monotonic.markNow()
    }
    return when {
      // Elapsed time is checked before moving. With tolerance 0.5, going from 10.0 to 10.3 keeps
      // the timer running, while 10.6 restarts it.
      lastChange.elapsedNow() >= settleDuration -> Settling.Settled
      moving -> Settling.Moving
      else -> Settling.Confirming
    }
  }
}
