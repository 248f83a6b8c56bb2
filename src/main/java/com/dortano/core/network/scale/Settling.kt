package com.dortano.core.network.scale

/** How close the incoming reading is to a settled weight. */
internal enum class Settling {
  /** Value has not moved beyond the tolerance yet, but has not been held for the settle duration. */
  Confirming,

  /** Value changed beyond the tolerance, or the scale reported it unstable. */
  Moving,

  /** Value held within the tolerance for the settle duration, or the scale reported it stable. */
  Settled,
}
