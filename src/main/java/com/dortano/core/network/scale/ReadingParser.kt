package com.dortano.core.network.scale

/**
 * One weight with an optional sign, e.g. `0012360` or `0.003520`. The
 * lookarounds keep it from matching only part of a larger number: no word
 * character, sign, dot or `digit,` right before it, and no digit (optionally
 * after a `.` or `,`) right after it.
 */
internal val WEIGHT_PATTERN = Regex("""(?<![\w.+-]|\d,)([-+]?)\s*(\d+\.?\d*|\.\d+)(?![.,]?\d)""")

/** Trailing weight unit (lb, lbs, kg, tn, oz), case-insensitive. */
internal val UNIT_PATTERN = Regex("""\s*(?i:lbs?|kg|tn|oz)\b""")

/**
 * Maps a weight match to a [ParseResult.Reading] carrying the digits and the
 * given stability, or to [ParseResult.Invalid] when the value has a minus sign
 * and is not zero.
 */
internal fun parseReading(
  match: MatchResult,
  stable: Boolean?,
): ParseResult {
  val sign = match.groupValues[1]
  val digits = match.groupValues[2]
  // Only a minus sign with a nonzero digit is rejected, so "-0.00" still passes as zero; a plus
  // sign is dropped.
  if (sign == "-" && digits.any { it in '1'..'9' }) {
    return ParseResult.Invalid("Scale reads a negative weight: -$digits")
  }
  // The weight keeps the matched digit string as is, leading zeros included, e.g. "0012360".
  return ParseResult.Reading(weight = digits, isStable = stable)
}

// CR, LF, ETX, EOT
private fun Byte.isControlByte(): Boolean =
  this == 13.toByte() || this == 10.toByte() || this == 3.toByte() || this == 4.toByte()

/** Space-separated hex dump of raw bytes. */
internal fun ByteArray.toHex(): String = joinToString(" ") { it.toInt().and(0xFF).toString(16).padStart(2, '0') }

/** True when [value] appears among the first [limit] bytes. */
internal fun ByteArray.containsByte(value: Byte, limit: Int): Boolean {
  var i = 0
  while (i < limit) {
    if (this[i] == value) return true
    i++
  }
  return false
}

/**
 * True when a control byte (CR, LF, ETX, EOT) follows a non-control byte
 * within the first [limit] bytes. Control bytes at the very start are skipped.
 */
internal fun ByteArray.hasControlByte(limit: Int): Boolean {
  var i = 0
  // Leading control bytes are skipped so they do not count as the end of a reading.
  while (i < limit && this[i].isControlByte()) i++
  while (i < limit) {
    if (this[i].isControlByte()) return true
    i++
  }
  return false
}
