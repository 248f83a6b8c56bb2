package com.dortano.core.common.util

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/** Dates as documents print them, in the system time zone. */
object DateFormatter {
    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun format(date: LocalDate): String = date.toString()

    fun format(instant: Instant): String =
        dateTime.format(java.time.Instant.ofEpochMilli(instant.toEpochMilliseconds()).atZone(ZoneId.systemDefault()))
}
