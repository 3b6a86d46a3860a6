/*
 * Converts between integer poisha and taka text: full and compact display, form-field values, and
 * parsing user input back to poisha. The full form splits whole taka from a two-digit remainder
 * and groups the taka with groupSouthAsian; the compact form scales to thousands, lakhs or crores,
 * else defers to the full form.
 */
package com.raltalio.app.core.util

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Formats integer poisha as taka with South Asian digit grouping,
 * e.g. 1065050 -> "৳10,650.50".
 */
fun formatPaise(paise: Long, withSymbol: Boolean = true): String {
    // The minus goes before the symbol, so -1050 gives "-৳10.50".
    val negative = paise < 0
    val abs = abs(paise)
    val tk = abs / 100
    val ps = abs % 100
    val grouped = groupSouthAsian(tk.toString())
    val symbol = if (withSymbol) "৳" else ""
    return buildString {
        if (negative) append('-')
        append(symbol)
        append(grouped)
        append('.')
        append(ps.toString().padStart(2, '0'))
    }
}

/** Compact display for KPI cards: ৳3,50,000 → "৳3.5L". Falls back to [formatPaise]. */
fun formatPaiseShort(paise: Long): String {
    val abs = abs(paise)
    val sign = if (paise < 0) "-" else ""
    return when {
        // Thresholds in poisha: crore 10^9, lakh 10^7, thousand 10^5; 35,000,000 poisha prints
        // "৳3.5L".
        abs >= 100L * 100_000 * 100 -> "$sign৳${trimDecimal(abs / (100.0 * 10_000_000))}Cr"
        abs >= 100_000L * 100 -> "$sign৳${trimDecimal(abs / (100.0 * 100_000))}L"
        abs >= 1_000L * 100 -> "$sign৳${trimDecimal(abs / (100.0 * 1_000))}k"
        else -> formatPaise(paise)
    }
}

private fun trimDecimal(value: Double): String {
    val s = java.math.BigDecimal(value).setScale(1, java.math.RoundingMode.HALF_UP)
    // Rounded half up to one decimal, and a zero tenth is dropped: 2.96 becomes "3", 1.25 becomes
    // "1.3".
    return if (s.stripTrailingZeros().scale() <= 0) s.toInt().toString() else s.toPlainString()
}

/** 10650 -> "10,650"; 3500000 -> "35,00,000" (South-Asian grouping). */
internal fun groupSouthAsian(digits: String): String {
    if (digits.length <= 3) return digits
    val last3 = digits.takeLast(3)
    var rest = digits.dropLast(3)
    val groups = mutableListOf<String>()
    // For 3500000, rest "3500" yields "00", then leftover "35", giving "35,00,000".
    while (rest.length > 2) {
        groups.add(0, rest.takeLast(2))
        rest = rest.dropLast(2)
    }
    if (rest.isNotEmpty()) groups.add(0, rest)
    return groups.joinToString(",") + "," + last3
}

/** Parses user-entered taka text into poisha. Returns null on invalid input. */
fun parseTakaToPoisha(input: String): Long? {
    val normalized = input
        .trim()
        .replace(",", "")
        .replace("৳", "")
        .replace("৳", "")
        .replace("Tk", "", ignoreCase = true)
        .replace("BDT", "", ignoreCase = true)
        .trim()
    if (normalized.isEmpty()) return null
    return try {
        val value = java.math.BigDecimal(normalized)
        // Extra decimals round half up, so "10.005" gives 1001; longValueExact throws on overflow,
        // caught below.
        if (value.signum() < 0) null else value.movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact()
    } catch (_: NumberFormatException) {
        null
    } catch (_: ArithmeticException) {
        null
    }
}

/** Plain numeric taka value for form fields: 1065050 -> "10650.50"; whole taka -> "10650". */
fun paiseToInput(paise: Long): String =
    if (paise == 0L) ""
    else if (paise % 100 == 0L) (paise / 100).toString()
    else String.format("%d.%02d", paise / 100, paise % 100)

/** Taka amount for display, same form as [formatPaise]: 1065050 -> "৳10,650.50". */
fun formatTaka(paise: Long): String = formatPaise(paise)
