/*
 * Converts between epoch-millisecond timestamps and local calendar dates in the device's default
 * time zone, producing day and month boundaries and display strings. Every boundary goes through
 * LocalDate.atStartOfDay with the shared zone, so ranges built from these helpers meet exactly at
 * local midnight. Formatters are built once with the default locale, but the zone is read again on
 * each use.
 */
package com.raltalio.app.core.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * A getter rather than a stored value, so a change of system time zone applies from the next call.
 */
private val zone: ZoneId get() = ZoneId.systemDefault()
private val dateFormat = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())
private val shortDateFormat = DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault())
private val timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())
private val monthFormat = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())

fun now(): Long = System.currentTimeMillis()

fun startOfDay(date: LocalDate = LocalDate.now()): Long =
    date.atStartOfDay(zone).toInstant().toEpochMilli()

fun startOfToday(): Long = startOfDay(LocalDate.now())

/**
 * Snaps to day 1 before stepping back monthsAgo months; 0 gives this month's first local midnight.
 */
fun startOfMonth(monthsAgo: Long = 0): Long =
    LocalDate.now()
        .withDayOfMonth(1)
        .minusMonths(monthsAgo)
        .atStartOfDay(zone)
        .toInstant()
        .toEpochMilli()

fun startOfNextMonth(): Long =
    LocalDate.now()
        .withDayOfMonth(1)
        .plusMonths(1)
        .atStartOfDay(zone)
        .toInstant()
        .toEpochMilli()

/**
 * The result is an exclusive upper bound. Day-of-month is kept, so a mid-month start such as 15
 * March yields 15 April, not 1 April.
 */
fun monthEndExclusive(monthStart: Long): Long =
    Instant.ofEpochMilli(monthStart)
        .atZone(zone)
        .toLocalDate()
        .plusMonths(1)
        .atStartOfDay(zone)
        .toInstant()
        .toEpochMilli()

fun daysAgo(days: Long): Long = startOfDay(LocalDate.now().minusDays(days))

fun at(daysAgo: Long, hour: Int, minute: Int = 0): Long =
    LocalDate.now()
        .minusDays(daysAgo)
        .atTime(LocalTime.of(hour, minute))
        .atZone(zone)
        .toInstant()
        .toEpochMilli()

fun formatDate(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().format(dateFormat)

fun formatShortDate(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().format(shortDateFormat)

fun formatMonth(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().format(monthFormat)

/**
 * Compares calendar months only, so any timestamp inside the current month counts.
 */
fun isCurrentMonthOrLater(monthStart: Long): Boolean {
    val targetMonth = Instant.ofEpochMilli(monthStart).atZone(zone).toLocalDate().withDayOfMonth(1)
    val currentMonth = LocalDate.now().withDayOfMonth(1)
    return targetMonth >= currentMonth
}

fun formatDateTime(millis: Long): String {
    val zdt = Instant.ofEpochMilli(millis).atZone(zone)
    // Matches on the local date alone, so 23:59 yesterday shows as "Yesterday".
    val day = when (zdt.toLocalDate()) {
        LocalDate.now() -> "Today"
        LocalDate.now().minusDays(1) -> "Yesterday"
        else -> zdt.toLocalDate().format(shortDateFormat)
    }
    return "$day, ${zdt.toLocalTime().format(timeFormat)}"
}

fun relativeTime(millis: Long): String {
    // Whole minutes, truncated; a future timestamp gives a negative count and so reads "just now".
    // Example: 150 minutes gives "2h ago", and a week or more falls back to the short date.
    val minutes = ChronoUnit.MINUTES.between(Instant.ofEpochMilli(millis).atZone(zone), ZonedDateTime.now(zone))
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "${minutes}m ago"
        minutes < 60 * 24 -> "${minutes / 60}h ago"
        minutes < 60 * 24 * 7 -> "${minutes / (60 * 24)}d ago"
        else -> formatShortDate(millis)
    }
}

/** Local-midnight timestamps for the last `days` days, oldest first (today last). */
fun dayStartsForLastDays(days: Int): List<Long> {
    val today = LocalDate.now()
    // days = 3 gives offsets 2, 1, 0; zero or negative days gives an empty list.
    return (days - 1 downTo 0).map { offset -> startOfDay(today.minusDays(offset.toLong())) }
}

/** End (exclusive) of the day that starts at [dayStart]. */
fun dayEndExclusive(dayStart: Long): Long =
    startOfDay(Instant.ofEpochMilli(dayStart).atZone(zone).toLocalDate().plusDays(1))

/**
 * Counts calendar days, ignoring the hour: a deadline later today is 0, yesterday is -1.
 */
fun daysRemaining(untilMillis: Long): Long =
    ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochMilli(untilMillis).atZone(zone).toLocalDate())

fun weekdayInitial(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(zone).dayOfWeek.getDisplayName(TextStyle.NARROW, Locale.getDefault())

fun greeting(): String {
    val hour = LocalDateTime.now(zone).hour
    return when {
        hour < 12 -> "Good morning"
        hour < 17 -> "Good afternoon"
        else -> "Good evening"
    }
}
