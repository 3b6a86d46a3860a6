package com.raltalio.app.core.model

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Sales-team pure math — commission, rate parsing and route lists.
 *
 * Commission is a flat basis-points rate on net billed value: bps × netPaise / 10_000
 * (10_000 bps = 100%).
 */
object SalesTeam {

    const val BPS_BASE: Int = 10_000 // 10_000 bps = 100%

    /** Commission rate ceiling accepted by [parsePercentToBps]: 20%. */
    const val MAX_COMMISSION_BPS: Int = 2_000

    // ---- Commission ---------------------------------------------------------------------

    /** Commission earned on [netPaise] at [bps] basis points, truncated to the paisa. */
    fun commissionFor(netPaise: Long, bps: Int): Long {
        if (netPaise <= 0L || bps <= 0) return 0L
        // The Int rate widens to Long before multiplying. Integer division truncates: 250 bps on
        // 999 paise is 249750 / 10000 = 24.
        return bps * netPaise / BPS_BASE
    }

    // ---- Rate ⇄ basis points ------------------------------------------------------------

    /** Renders a basis-point rate as a percentage label: 500 → "5%", 250 → "2.5%". */
    fun formatBps(bps: Int): String =
        BigDecimal(bps).divide(BigDecimal(100)).stripTrailingZeros().toPlainString() + "%"

    /** Parses a percentage the user typed ("5", "2.5", "5%") into basis points, or null if
     *  invalid. Rounds to the nearest basis point. Out-of-range (< 0 or > 20%) is null. */
    fun parsePercentToBps(input: String): Int? {
        // Only one trailing % is stripped, and spaces are allowed around the number and before the
        // sign.
        val cleaned = input.trim().removeSuffix("%").trim()
        if (cleaned.isEmpty()) return null
        return try {
            // Moving the point two places turns a percent into bps: "2.555" becomes 255.5, which
            // rounds half up to 256.
            val bps = BigDecimal(cleaned).movePointRight(2).setScale(0, RoundingMode.HALF_UP)
            if (bps < BigDecimal.ZERO || bps > BigDecimal(MAX_COMMISSION_BPS)) null else bps.toInt()
        } catch (_: NumberFormatException) {
            null
        }
    }

    // ---- Route list ---------------------------------------------------------------------

    /** Splits a comma-separated route string into a clean, distinct list. */
    fun parseRoutes(raw: String): List<String> =
        raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    /** Serialises a route list back to the comma-separated storage form. */
    fun routesToStorage(routes: List<String>): String =
        routes.map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(",")
}
